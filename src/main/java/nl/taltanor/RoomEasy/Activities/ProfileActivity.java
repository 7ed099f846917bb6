package nl.taltanor.RoomEasy.Activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * The user's profile: personal data, settings and, for a tenant, credits and dismatches.
 */
public class ProfileActivity extends AppCompatActivity {

    // Read by the fragments this screen hosts.
    public static Context activityContext;
    public static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        activityContext = this;
        fragmentManager = getSupportFragmentManager();
    }
}

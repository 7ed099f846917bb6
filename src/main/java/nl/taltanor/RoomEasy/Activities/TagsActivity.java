package nl.taltanor.RoomEasy.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * Asks a new tenant for occupation, studies and interests, then goes on to the tenant home.
 */
public class TagsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
    }
}

package nl.taltanor.RoomEasy.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * A plain support screen from which the user can write to support.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
    }
}

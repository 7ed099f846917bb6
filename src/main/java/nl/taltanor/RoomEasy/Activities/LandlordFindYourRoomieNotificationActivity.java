package nl.taltanor.RoomEasy.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * Opened from the "tm" push (extra matchId): the landlord accepts or declines that match's tenant.
 */
public class LandlordFindYourRoomieNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
    }
}

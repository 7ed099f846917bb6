/*
 * Shows one tenant from the "tm" push so the landlord can accept or decline them. The Match named
 * by the "matchId" extra is loaded in the background with its tenant, and its tenant is shown
 * through LandlordFindYourRoomieActivity.showTenant. The buttons are made visible only once the
 * Match has loaded and no answer has been given yet. A tap stores the answer on that Match, sets
 * "actionDone" and closes the screen.
 */
package nl.taltanor.RoomEasy.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * Opened from the "tm" push (extra matchId): the landlord accepts or declines that match's tenant.
 * The answer is given once: the preference "actionDone" is set by the answer, and RoomieApp resets
 * it with each "tm" push.
 */
public class LandlordFindYourRoomieNotificationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only by the load callback; onClick writes the answer on it.
     */
    private ParseObject match;
    private View buttonsLayout;
    private Button btnDecline, btnAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        setContentView(R.layout.activity_landlord_find_your_roomie_notification);
        buttonsLayout = findViewById(R.id.buttons_layout);
        btnDecline = (Button) findViewById(R.id.btn_decline);
        btnAccept = (Button) findViewById(R.id.btn_accept);
        btnDecline.setOnClickListener(this);
        btnAccept.setOnClickListener(this);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Match");
        query.include("tenant");
        query.getInBackground(getIntent().getStringExtra("matchId"), (object, e) -> {
            // Any failed load, including an unknown id, leaves object null, so the buttons stay as
            // the layout has them.
            if (object == null) {
                AppUtils.showWarningDialog(this, getString(R.string.connection_error), getString(R.string.check_connection));
                return;
            }
            match = object;
            LandlordFindYourRoomieActivity.showTenant(this, object.getParseUser("tenant"));
            if (!RoomieApp.preferences.getBoolean("actionDone", false))
                buttonsLayout.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onClick(View v) {
        // Accept stores true and decline stores false, so either answer sets landlordHasMatched.
        match.put("landlordHasMatched", v == btnAccept);
        match.saveInBackground();
        // commit writes the flag synchronously, so a reopened screen already sees the answer as
        // given.
        RoomieApp.editor.putBoolean("actionDone", true);
        RoomieApp.editor.commit();
        finish();
    }
}

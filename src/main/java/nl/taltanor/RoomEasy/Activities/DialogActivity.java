/*
 * Shows a credit prompt and stores the user's choice in the static
 * TenantMatchesActivity.unlockType before it closes. The "credits" extra only chooses the layout.
 * A value above zero shows the two-button yes/no panel. Zero or a missing value shows the
 * four-button panel with three buy options and close. Both credit labels show the current Parse
 * user's own "credits" field, not the extra. Every button goes through onClick, which writes one
 * code and finishes the activity.
 */
package nl.taltanor.RoomEasy.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseUser;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;

public class DialogActivity extends AppCompatActivity implements View.OnClickListener{
    Button btnYes, btnNo, btnBuy10Credits, btnBuy25Credits, btnBuy50Credits, btnClose;
    TextView txtCreditLeft;
    int credits;
    LinearLayout layoutFourButton,layoutTwoButton;
    private TextView txtCreditLeftZero;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //-----Set application language-------
        AppUtils.setLanguage(this);
        // When the activity is recreated from saved state it is closed; finish() only schedules
        // that, so the setup below still runs on this pass.
        if (savedInstanceState != null){
            finish();
        }
        setContentView(R.layout.activity_dialog);
        layoutFourButton = (LinearLayout) findViewById(R.id.four_btn_dialog);
        layoutTwoButton = (LinearLayout) findViewById(R.id.two_btn_dialog);
        btnYes = (Button) findViewById(R.id.btnyes);
        btnNo = (Button) findViewById(R.id.btnno);

        // With no intent extras the count falls back to zero, which selects the buy panel below.
        if (getIntent() != null && getIntent().getExtras() != null){
            credits = getIntent().getExtras().getInt("credits");
        }else{
            credits = 0;
        }

        txtCreditLeft = (TextView) findViewById(R.id.txt_credit_left);
        // Reads the count from the signed-in Parse user, so a current user must exist here; the
        // same text also goes into the zero-credit panel's label.
        txtCreditLeft.setText(getString(R.string.you_have_credits, String.valueOf(ParseUser.getCurrentUser().getInt("credits"))));

        txtCreditLeftZero = (TextView) findViewById(R.id.credits_left_zero);
        txtCreditLeftZero.setText(getString(R.string.you_have_credits, String.valueOf(ParseUser.getCurrentUser().getInt("credits"))));

        btnBuy10Credits = (Button) findViewById(R.id.btn_buy_10_credits);
        btnBuy25Credits = (Button) findViewById(R.id.btn_buy_25_credits);
        btnBuy50Credits = (Button) findViewById(R.id.btn_buy_50_credits);
        btnClose = (Button) findViewById(R.id.btn_close);

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        btnBuy10Credits.setOnClickListener(this);
        btnBuy25Credits.setOnClickListener(this);
        btnBuy50Credits.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        if (credits > 0){
            layoutTwoButton.setVisibility(View.VISIBLE);
            layoutFourButton.setVisibility(View.GONE);

        }else {
            layoutTwoButton.setVisibility(View.GONE);
            layoutFourButton.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View view) {
        // Codes written: -1 for close or no, 0 for yes, and 1, 2 and 3 for the 10, 25 and 50
        // credit buttons. A click from any other view leaves the previous value in place.
        if (view == btnClose || view == btnNo){
            TenantMatchesActivity.unlockType = -1;
        }else if (view == btnYes){
            TenantMatchesActivity.unlockType = 0;
        }else if (view == btnBuy10Credits){
            TenantMatchesActivity.unlockType = 1;
        }else if (view == btnBuy25Credits){
            TenantMatchesActivity.unlockType = 2;
        }else if (view == btnBuy50Credits){
            TenantMatchesActivity.unlockType = 3;
        }
        finish();
    }
}

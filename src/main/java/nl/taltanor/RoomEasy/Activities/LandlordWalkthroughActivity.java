/*
 * Shows the landlord walkthrough and the sign-in choices. A four-page pager shows
 * TenantWalkthroughFragment pages flagged isLandlord. Facebook login runs through
 * ParseFacebookUtils and, on success, hands the user to RoomieApp's facebookListener and closes
 * the screen. Email registration and login start RegisterActivity or LoginActivity for a result,
 * and onActivityResult either closes the screen or reports the email login to the same listener.
 * Any other or non-OK result is forwarded to ParseFacebookUtils.onActivityResult so the Facebook
 * flow can complete.
 */
package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import nl.taltanor.RoomEasy.Fragments.TenantWalkthroughFragment;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;

public class LandlordWalkthroughActivity extends AppCompatActivity implements View.OnClickListener {
    TextView btnClose;
    private TextView tvLogEmail, tvRegEmail;
    FragmentManager fragmentManager;
    private Button btnFacebook;
    ViewPager mPager;
    PagerAdapter mPagerAdapter;

    /**
     * The two codes must stay distinct, because onActivityResult uses them to tell registration
     * apart from login.
     */
    private static final int REQUEST_REG_EMAIL = 92;
    private static final int REQUEST_LOG_EMAIL = 93;
    // setup permissions
    public final static List<String> mPermissions = new ArrayList<String>() {{
        // The read permissions requested in doFacebookLogin are the public profile and the email
        // address.
        add("public_profile");
        add("email");
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        // When the activity is restored from saved state it asks to close. finish() only schedules
        // that, so setup below still runs.
        if (savedInstanceState != null) {

            finish();
        }
        setContentView(R.layout.activity_landlord_walkthrough);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The window fills the screen, and the fullscreen flag below hides the status bar.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fragmentManager = getSupportFragmentManager();

        tvRegEmail = (TextView) findViewById(R.id.tv_reg_email);
        tvRegEmail.setOnClickListener(this);

        tvLogEmail = (TextView) findViewById(R.id.tv_log_email);
        tvLogEmail.setOnClickListener(this);

        btnFacebook = (Button) findViewById(R.id.facebook_btn);
        btnFacebook.setOnClickListener(this);

        btnClose = (TextView) findViewById(R.id.close_text);
        btnClose.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.viewpager);
        setViewPager();

    }

    private void setViewPager() {
        mPagerAdapter = new ScreenSlidePagerAdapter(fragmentManager);
        mPager.setAdapter(mPagerAdapter);

// Bind the circle indicator to the adapter
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circles);
        circlePageIndicator.setRadius(this.getResources().getInteger(R.integer.circles_radius));
        // With snap on, the filled circle jumps to a page once the swipe settles instead of
        // following the finger.
        circlePageIndicator.setSnap(true);
        circlePageIndicator.setPageColor(LandlordWalkthroughActivity.this.getResources().getColor(R.color.page_indicator_unselected));
        circlePageIndicator.setFillColor(LandlordWalkthroughActivity.this.getResources().getColor(R.color.app_redColor));
        // A transparent stroke leaves only the fill colours visible on the circles.
        circlePageIndicator.setStrokeColor(LandlordWalkthroughActivity.this.getResources().getColor(android.R.color.transparent));
        circlePageIndicator.setViewPager(mPager);
    }

    @Override
    public void onClick(View view) {

        if (view == btnClose) {
            finish();
        } else if (view == btnFacebook) {
            doFacebookLogin();
        } else if (view == tvRegEmail) {
            startActivityForResult(new Intent(LandlordWalkthroughActivity.this, RegisterActivity.class), REQUEST_REG_EMAIL);
        } else if (view == tvLogEmail) {
            startActivityForResult(new Intent(LandlordWalkthroughActivity.this, LoginActivity.class), REQUEST_LOG_EMAIL);
        }
    }

    private void doFacebookLogin() {

        // A null user means the login was cancelled or failed. The error is logged, and both the
        // Parse session and the Facebook session are logged out so no half-finished sign-in
        // remains. On success the user goes to the listener with true here, whereas the email path
        // passes false. If no listener is set, the screen stays open.
        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, mPermissions, (user, err) -> {
            if (user == null) {
                Log.d("MyApp", "Uh oh. The user cancelled the Facebook login.");
                Log.d("MyApp", "" + String.valueOf(err));
                if (err != null) {
                    Log.d("facebook error ", err.getLocalizedMessage());

                }
                ParseUser.logOut();
                LoginManager.getInstance().logOut();
            } else if (RoomieApp.getInstance().facebookListener != null) {
                RoomieApp.getInstance().facebookListener.doLogin(user, err, true);
                finish();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MyApp", "on activity result");
        // Only OK results from the two email flows are handled here.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_LOG_EMAIL || requestCode == REQUEST_REG_EMAIL)) {
            // A completed registration closes the walkthrough without notifying the listener.
            if (requestCode == REQUEST_REG_EMAIL) {
                finish();
            } else if (requestCode == REQUEST_LOG_EMAIL) {

                // LoginActivity always attaches this extra with RESULT_OK. It is false when the
                // user was left unverified and logged out.
                if (data.getBooleanExtra("emailVerified", false)) {
                    if (RoomieApp.getInstance().facebookListener != null) {
                        if (ParseUser.getCurrentUser() == null) {
                            // If no user is signed in despite the OK result, the listener receives
                            // an OBJECT_NOT_FOUND error instead of a user.
                            RoomieApp.getInstance().facebookListener.doLogin(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "User not found"), false);

                        } else {
                            RoomieApp.getInstance().facebookListener.doLogin(ParseUser.getCurrentUser(), null, false);

                        }
                        // The screen closes only when a listener was there to receive the login.
                        finish();
                    }
                } else {
                    finish();
                }

            }


        } else {
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TenantWalkthroughFragment screenSlideFragment = new TenantWalkthroughFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putBoolean("isLandlord", true);
            screenSlideFragment.setArguments(bundle);
            return screenSlideFragment;
        }

        @Override
        public int getCount() {
            // The page count is fixed at four, and the indicator draws one circle per page.
            return 4;

        }
    }

}

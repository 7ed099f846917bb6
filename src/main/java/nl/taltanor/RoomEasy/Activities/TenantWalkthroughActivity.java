/*
 * Shows a four-page tenant introduction in a full-screen pager and offers three ways in: Facebook
 * login, email registration and email login. Facebook login goes through Parse and reports back in
 * a callback. The email screens are started for a result, and their outcome arrives in
 * onActivityResult. A successful login is handed to the facebookListener held by RoomieApp, and
 * then this screen closes. Results that are not a successful email result are forwarded to
 * ParseFacebookUtils so the Facebook flow can complete.
 */
package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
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

public class TenantWalkthroughActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These request codes tell the email registration and email login screens apart in
     * onActivityResult; any other code is treated as part of the Facebook flow.
     */
    private static final int REQUEST_REG_EMAIL = 92;
    private static final int REQUEST_LOG_EMAIL = 93;
    /**
     * Read permissions requested from Facebook at login, filled once by an initializer block;
     * being public and static, the same list can be read from other classes.
     */
    public static final List<String> mPermissions = new ArrayList<String>() {
        {
            add("public_profile");
            add("email");
        }
    };
    ViewPager mPager;
    PagerAdapter mPagerAdapter;
    FragmentManager fragmentManager;
    TextView btnClose;
    private TextView tvRegEmail, tvLogEmail;
    private Button btnFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        // An activity recreated from saved state is told to finish instead of restoring itself;
        // finish only schedules the close, so the rest of onCreate still runs and builds the
        // layout.
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_tenant_walkthrough);
        //hide action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Forces the window to fill the screen in both directions, and the full-screen flag below
        // then hides the status bar.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //fullscreen screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //get instance of fragment manager
        fragmentManager = getSupportFragmentManager();
        //find and initialise views
        tvRegEmail = (TextView) findViewById(R.id.tv_reg_email);
        tvRegEmail.setOnClickListener(this);
        tvLogEmail = (TextView) findViewById(R.id.tv_log_email);
        tvLogEmail.setOnClickListener(this);
        btnFacebook = (Button) findViewById(R.id.facebook_btn);
        btnFacebook.setOnClickListener(this);
        btnClose = (TextView) findViewById(R.id.close_text);
        btnClose.setOnClickListener(this);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        //setup view pager
        setViewPager();
    }

    private void setViewPager() {
        // The adapter must be set on the pager before the indicator is attached, because the
        // indicator takes its page count from the pager's adapter.
        mPagerAdapter = new ScreenSlidePagerAdapter(fragmentManager);
        mPager.setAdapter(mPagerAdapter);
        //viewpager indicator
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.circles);
        titleIndicator.setRadius(getResources().getInteger(R.integer.circles_radius));
        // Snapping makes the filled circle jump to the selected page instead of sliding along with
        // the scroll.
        titleIndicator.setSnap(true);
        titleIndicator.setPageColor(ResourcesCompat.getColor(getResources(),R.color.page_indicator_unselected,null));
        titleIndicator.setFillColor(ResourcesCompat.getColor(getResources(),R.color.app_redColor,null));
        titleIndicator.setStrokeColor(ResourcesCompat.getColor(getResources(),android.R.color.transparent,null));
        titleIndicator.setViewPager(mPager);
    }

    /**
     * FragmentStatePagerAdapter keeps only the saved state of pages that leave the screen, so
     * getItem can be called again for the same position and builds a new fragment each time.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TenantWalkthroughFragment fragmentDemo = new TenantWalkthroughFragment();
            //pass position to corresponding fragment
            Bundle bundle = new Bundle();
            // The fragment reads this key to choose its content; positions run from 0 to 3, as set
            // by getCount.
            bundle.putInt("position", position);
            fragmentDemo.setArguments(bundle);
            return fragmentDemo;
        }

        @Override
        public int getCount() {
            // Fixed page count; the indicator draws one circle per page, so four circles.
            return 4;
        }
    }

    /**
     * handle actions performed on all views
     */
    @Override
    public void onClick(View v) {
        // Each view is matched by identity against the fields set in onCreate; a click from any
        // other view is ignored.
        if (v == btnClose) {
            finish();
        } else if (v == btnFacebook) {
            doFacebookLogin();
        } else if (v == tvRegEmail) {
            // isTenant tells the registration screen to create a tenant account; its result is
            // checked under REQUEST_REG_EMAIL.
            startActivityForResult(new Intent(this, RegisterActivity.class).putExtra("isTenant", true), REQUEST_REG_EMAIL);
        } else if (v == tvLogEmail) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOG_EMAIL);
        }
    }

    private void doFacebookLogin() {
        //login with FB
        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, mPermissions, (user, err) -> {
            // A null user, from a cancel or an error, logs out of both Parse and the Facebook SDK
            // so no half-finished session remains, and the screen stays open. A user with a
            // listener present is passed on with true, marking a Facebook login, and the screen
            // closes; without a listener nothing happens.
            if (user == null) {
                Log.d("MyApp", "Uh oh. The user cancelled the Facebook login.");
                Log.d("MyApp", "" + String.valueOf(err));
                if (err != null)
                    Log.d("facebook error ", err.getLocalizedMessage());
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
        // Only successful results from the two email screens are handled here; everything else,
        // including a cancelled email screen, goes to ParseFacebookUtils.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_LOG_EMAIL || requestCode == REQUEST_REG_EMAIL)) {
            if (requestCode == REQUEST_REG_EMAIL) {
                finish();
            } else if (requestCode == REQUEST_LOG_EMAIL) {
                // An unverified login just closes this screen. A verified one needs the listener,
                // which receives the current Parse user, or an OBJECT_NOT_FOUND error if no user
                // is logged in, with false marking an email login; the screen then closes. With no
                // listener set, the screen stays open.
                boolean isEmailVerified = data.getBooleanExtra("emailVerified", false);
                if (isEmailVerified) {
                    if (RoomieApp.getInstance().facebookListener != null) {
                        if (ParseUser.getCurrentUser() == null) {
                            RoomieApp.getInstance().facebookListener.doLogin(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "User not found"), false);
                        } else
                            RoomieApp.getInstance().facebookListener.doLogin(ParseUser.getCurrentUser(), null, false);
                        finish();
                    }
                } else
                    finish();
            }
        } else
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);

    }
}

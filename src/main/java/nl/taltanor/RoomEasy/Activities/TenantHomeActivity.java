/*
 * Tenant home menu that routes the user to profile, matches, favorites, search, chat, logout and
 * the landlord side, and shows the user's name, photo, credits and unread counts. It extends the
 * location manager's base activity: onCreate calls getLocation() once using
 * getLocationConfiguration, and any fix is stored in the app-wide RoomieApp.parseGeoPoint.
 * onResume starts a background fetch of the current user and exits early when a logout flag is
 * set. It then fills the name and photo at once, and the credit and badge counts after two seconds
 * from the cached user. Several static flags on RoomieApp, Constants and this class are shared
 * with other screens, and this class sets or clears them at fixed points in its lifecycle.
 */
package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.joanzapata.iconify.widget.IconTextView;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.yayandroid.locationmanager.LocationBaseActivity;
import com.yayandroid.locationmanager.LocationConfiguration;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.CircleTransform;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class TenantHomeActivity extends LocationBaseActivity implements View.OnClickListener {

    Button btnFindRoomie;
    TextView txtNewChatCount, txtCredits, btnShowLandlordMenu, txtMatchesCount, txtFullName;
    IconTextView btnSearch, btnLogout;
    LinearLayout layoutCredits, layoutChatCount, layoutMatchCount, layoutBtnProfile, layoutBtnChat, layoutBtnFav, layoutBtnMatch, layoutInnerMatchBorder, layoutBtnHouses;
    private ImageView profileImage;

    public static boolean isActivityRunning;

    /**
     * Used by the base class when getLocation() runs. keepTracking(false) asks for a single fix,
     * and fixes less accurate than 200 m are not accepted. The wait periods are 5000, 10000 and
     * 5000 ms.
     */
    @Override
    public LocationConfiguration getLocationConfiguration() {
        // wait periods per provider type (1, 2, 3)
        return new LocationConfiguration()
                .keepTracking(false)
                .askForGooglePlayServices(true)
                .setMinAccuracy(200.0f)
                .setWaitPeriod(1, 5 * 1000)
                .setWaitPeriod(2, 10 * 1000)
                .setWaitPeriod(3, 5 * 1000)
                .setGPSMessage(getString(R.string.turn_gps_on_q))
                .setRationalMessage(getString(R.string.allow_to_get_location));
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is only logged, so any earlier geo point stays in RoomieApp.
        if (location != null) {
            WriteLog.Print(" lat is " + location.getLatitude());
            WriteLog.Print(" longitude is " + location.getLongitude());
            // Stored in a static on RoomieApp so other screens can read the tenant's position
            // without running their own location request.
            RoomieApp.parseGeoPoint = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
        } else {
            WriteLog.Print("location is null");
        }
    }

    @Override
    public void onLocationFailed(int type) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(TenantHomeActivity.this);
        setContentView(R.layout.activity_tenant_home);
        // Cleared on creation so that onResume does not immediately finish a freshly opened home
        // screen.
        RoomieApp.hasUserLoggedOut = false;
        RoomieApp.getInstance().setHomePage("tenantHomePage");
        txtCredits = (TextView) findViewById(R.id.credits);
        layoutChatCount = (LinearLayout) findViewById(R.id.chat_count_layout);
        layoutMatchCount = (LinearLayout) findViewById(R.id.match_count_layout);
        layoutCredits = (LinearLayout) findViewById(R.id.layout_credits);
        layoutCredits.setOnClickListener(this);
        layoutBtnFav = (LinearLayout) findViewById(R.id.fav_btn);
        layoutBtnProfile = (LinearLayout) findViewById(R.id.profile_btn);
        layoutBtnChat = (LinearLayout) findViewById(R.id.chat_btn);
        layoutInnerMatchBorder = (LinearLayout) findViewById(R.id.inner_border);
        layoutBtnMatch = (LinearLayout) findViewById(R.id.match_btn);
        btnShowLandlordMenu = (TextView) findViewById(R.id.btn_continue_as_landlord);
        txtFullName = (TextView) findViewById(R.id.name);
        txtNewChatCount = (TextView) findViewById(R.id.chat_count);
        txtMatchesCount = (TextView) findViewById(R.id.match_count);
        profileImage = (ImageView) findViewById(R.id.profile_img);
        profileImage.setOnClickListener(this);
        btnSearch = (IconTextView) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        btnFindRoomie = (Button) findViewById(R.id.btn_find_roomie);
        btnLogout = (IconTextView) findViewById(R.id.btnlogout);
        btnLogout.setOnClickListener(this);
        btnFindRoomie.setOnClickListener(this);
        layoutBtnFav.setOnClickListener(this);
        btnShowLandlordMenu.setOnClickListener(this);
        // Static flag set for the life of this instance and cleared in onDestroy.
        isActivityRunning = true;
        getLocation();

        AppUtils.setBorderColorAndWidth(layoutInnerMatchBorder, getResources().getColor(R.color.app_borderColor), 7.5f, this);
        AppUtils.setBorderColorAndWidth(layoutBtnChat, getResources().getColor(R.color.app_borderColor), 5.0f, this);
        AppUtils.setBorderColorAndWidth(layoutBtnMatch, Color.WHITE, 5.0f, this);
        AppUtils.setBorderColorAndWidth(layoutBtnProfile, getResources().getColor(R.color.app_borderColor), 8.0f, this);
        AppUtils.setBorderColorAndWidth(layoutBtnFav, getResources().getColor(R.color.app_borderColor), 6.0f, this);

        // On screens from 1 to 480 in width, the round buttons and the photo are shrunk to fixed
        // dp sizes: profile 110, favorites 90, match 115 and photo 85. A width of 0 is excluded
        // and leaves the layout sizes as they are.
        if (AppUtils.getScreenWidth() > 0 && AppUtils.getScreenWidth() <= 480) {
            layoutBtnProfile.getLayoutParams().height = (int) AppUtils.convertDpToPixel(110, this);
            layoutBtnProfile.getLayoutParams().width = (int) AppUtils.convertDpToPixel(110, this);
            layoutBtnFav.getLayoutParams().height = (int) AppUtils.convertDpToPixel(90, this);
            layoutBtnFav.getLayoutParams().width = (int) AppUtils.convertDpToPixel(90, this);
            layoutBtnMatch.getLayoutParams().height = (int) AppUtils.convertDpToPixel(115, this);
            layoutBtnMatch.getLayoutParams().width = (int) AppUtils.convertDpToPixel(115, this);
            profileImage.getLayoutParams().height = (int) AppUtils.convertDpToPixel(85, this);
            profileImage.getLayoutParams().width = (int) AppUtils.convertDpToPixel(85, this);
        }

        layoutBtnChat.setOnClickListener(this);
        layoutBtnProfile.setOnClickListener(this);
        layoutBtnMatch.setOnClickListener(this);
        btnFindRoomie.setOnClickListener(this);

        AppUtils.sendAnalyticsAction(Constants.ACTION_TENANT_MENU);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so each branch handles exactly one of the fields
        // assigned in onCreate.
        if (v == layoutBtnProfile || v == profileImage) {
            Intent i = new Intent(this, ProfileActivity.class);
            i.putExtra("isLandlord", false);
            startActivity(i);
        } else if (v == layoutCredits) {
            Intent i = new Intent(this, ProfileActivity.class);
            i.putExtra("isLandlord", false);
            i.putExtra("showCredits", true);
            startActivity(i);
        } else if (v == layoutBtnMatch) {
            startActivity(new Intent(this, TenantMatchesActivity.class));
        } else if (v == btnFindRoomie) {
            Intent i = new Intent(this, TenantFindYourRoomieActivity.class);
            i.putExtra("city", "");
            i.putExtra("isExtensive", false);
            i.putExtra("searchFromMenuWithProfileSettings", true);
            i.putExtra("fromHome", true);
            startActivity(i);
        } else if (v == btnLogout) {
            AppUtils.logOut(this);
        } else if (v == btnSearch) {
            startActivity(new Intent(this, ExtensiveSearchActivity.class));
        } else if (v == layoutBtnFav) {
            startActivity(new Intent(this, TenantFavoritesActivity.class));
        } else if (v == btnShowLandlordMenu) {
            //check if user is a landlord too
            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("isLandlord")) {
                startActivity(new Intent(this, LandlordHomeActivity.class));
                finish();
            } else if (ParseUser.getCurrentUser() != null) {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.also_a_landlord))
                        .setContentText(getString(R.string.also_landlord_subtitle))
                        .setConfirmText(getString(R.string.yes_continue))
                        .setCancelText(getString(R.string.no_sorry))
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismissWithAnimation();
                            // The confirm path opens AddHouseActivity and closes this screen
                            // before saving the landlord flag. saveEventually queues the save and
                            // retries it if the device is offline, and fetchInBackground then
                            // refreshes the cached user.
                            RoomieApp.isNewLandlord = true;
                            startActivity(new Intent(this, AddHouseActivity.class));
                            finish();
                            ParseUser.getCurrentUser().put("isLandlord", true);
                            ParseUser.getCurrentUser().saveEventually();
                            ParseUser.getCurrentUser().fetchInBackground();
                        }).show();
            }
        } else if (v == layoutBtnChat) {
            // Chat opens only for premium users. Everyone else gets a dialog whose OK button opens
            // the profile with the premium section shown.
            if (ParseUser.getCurrentUser().getBoolean("isPremium")) {
                Intent intent = new Intent(this, ChatOverviewActivity.class);
                intent.putExtra("isLandlord", false);
                startActivity(intent);
            } else {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.account_not_premium))
                        .setContentText(getString(R.string.chaatting_disbaled_in_free))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismissWithAnimation();
                            final Intent goto_profile = new Intent(TenantHomeActivity.this, ProfileActivity.class);
                            goto_profile.putExtra("showPremium", true);
                            goto_profile.putExtra("isLandlord", false);
                            TenantHomeActivity.this.startActivity(goto_profile);

                        })
                        .showCancelButton(false)
                        .show();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ParseUser.getCurrentUser() != null) {
            // The fetch is not awaited. The name, photo, credits and badges below are read from
            // whatever the cached user holds when each step runs.
            ParseUser.getCurrentUser().fetchInBackground();
        }
        // The counters stay hidden until the delayed update below decides whether to show them.
        txtCredits.setVisibility(View.INVISIBLE);
        layoutChatCount.setVisibility(View.INVISIBLE);
        layoutMatchCount.setVisibility(View.INVISIBLE);

        WriteLog.Print("has tenant user logged out " + RoomieApp.hasUserLoggedOut);

        // This only controls the button's visibility. The click handler checks the isLandlord
        // field again on its own.
        if (AppUtils.isLandlordMenuAccessible()) {
            btnShowLandlordMenu.setVisibility(View.VISIBLE);
        } else {
            btnShowLandlordMenu.setVisibility(View.GONE);
        }

        // The flag is reset before finishing, so one logout finishes only one resumed instance.
        // Nothing below runs for the logged-out user.
        if (RoomieApp.hasUserLoggedOut) {
            RoomieApp.hasUserLoggedOut = false;
            finish();
            return;
        }


        // new Handler() created on the main thread posts to the main looper, so this runs on the
        // UI thread 1000 ms later, even if the activity has paused by then.
        new Handler().postDelayed(() -> {
            WriteLog.Print("call to finish");
            RoomieApp.shouldFinishAllChatActivities = false;
        }, 1000);

        // Any exception while reading the user or loading the photo is only printed, and the name
        // and photo keep their previous contents.
        try {
            if (ParseUser.getCurrentUser() != null) {
                txtFullName.setText(AppUtils.getFullName(ParseUser.getCurrentUser()));
            }
            if (ParseUser.getCurrentUser().get("profileImage0") != null) {
                final ParseFile imageFile = (ParseFile) ParseUser.getCurrentUser().get("profileImage0");
                // If a file is stored but has no URL, neither Picasso nor the placeholder is
                // applied and the view keeps what it showed before.
                if (imageFile != null && imageFile.getUrl() != null) {
                    Picasso.with(this)
                            .load(imageFile.getUrl()).transform(new CircleTransform())
                            .into(profileImage);
                }
            } else {
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.noprofileimage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Delayed 2000 ms, which is not tied to the fetch above finishing.
        new Handler().postDelayed(() -> {
            updateCredits();
            updateBadges();
        }, 2000);

        // Constants.premium_warning_shown is static and is set only when the dialog is actually
        // shown, so a shown warning is not repeated while that value lasts.
        if (!Constants.premium_warning_shown) {
            showPremiumExpirationWarning();
        }
    }

    private void showPremiumExpirationWarning() {
        if (ParseUser.getCurrentUser().getBoolean("isPremium")) {
            Date expiryDate = ParseUser.getCurrentUser().getDate("expiryDate");
            Date today = new Date();
            // The remaining time in milliseconds is negative once the expiry date has passed.
            long difference = expiryDate.getTime() - today.getTime();

            // toDays truncates toward zero. For example, 2 days 23 h gives 2 and shows the
            // warning, and 3 days 1 h gives 3 and does not. Expiry 5 h ago gives 0 and shows, and
            // expiry 30 h ago gives -1 and also shows.
            long timeInDays = TimeUnit.MILLISECONDS.toDays(difference);
            // isShow must also be true. The "don't show again" button below sets it to false and
            // queues a save.
            if (timeInDays <= 2 && ParseUser.getCurrentUser().getBoolean("isShow")) {
                SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getString(R.string.premium_subscription))
                        .setContentText(getString(R.string.premium_subscription_expiring, timeInDays))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                        .setCancelText(getString(R.string.dont_show_again))
                        .setCancelClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismissWithAnimation();
                            ParseUser.getCurrentUser().put("isShow", false);
                            ParseUser.getCurrentUser().saveEventually();
                        });
                dialog.show();
                dialog.setButtonWeights();
                Constants.premium_warning_shown = true;
            }
        }
    }

    private void updateCredits() {
        if (ParseUser.getCurrentUser() != null) {
            // getInt gives 0 when the field is missing, so a user without credits shows "0".
            WriteLog.Print(" credits = " + ParseUser.getCurrentUser().getInt("credits"));
            txtCredits.setVisibility(View.VISIBLE);
            txtCredits.setText(String.valueOf(ParseUser.getCurrentUser().getInt("credits")));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityRunning = false;
        // Resets the shared finish flags so that other screens do not act on values left behind by
        // this instance.
        RoomieApp.shouldFinishAllChatActivities = false;
        RoomieApp.shouldFinishEditHouseActivities = false;
    }

    private void updateBadges() {
        if (ParseUser.getCurrentUser() != null) {
            WriteLog.Print("numberOfNewMatches = " + ParseUser.getCurrentUser().get("numberOfNewMatches"));
            // A count of 3, for example, shows the badge with "3". A count of 0 or a missing field
            // hides both the badge and its container.
            if (ParseUser.getCurrentUser().getInt("numberOfNewMatches") > 0) {
                txtMatchesCount.setVisibility(View.VISIBLE);
                layoutMatchCount.setVisibility(View.VISIBLE);
                txtMatchesCount.setText("" + ParseUser.getCurrentUser().getInt("numberOfNewMatches"));
            } else {
                txtMatchesCount.setVisibility(View.INVISIBLE);
                layoutMatchCount.setVisibility(View.INVISIBLE);
            }

            WriteLog.Print("numberOfNewChatMessages = " + ParseUser.getCurrentUser().get("numberOfNewChatMessages"));

            // The same rule applies to unread chat messages, which have their own layout and text
            // view.
            if (ParseUser.getCurrentUser().getInt("numberOfNewChatMessages") > 0) {
                layoutChatCount.setVisibility(View.VISIBLE);
                txtNewChatCount.setVisibility(View.VISIBLE);
                txtNewChatCount.setText("" + ParseUser.getCurrentUser().getInt("numberOfNewChatMessages"));
            } else {
                layoutChatCount.setVisibility(View.INVISIBLE);
                txtNewChatCount.setVisibility(View.INVISIBLE);
            }
        }
    }

}

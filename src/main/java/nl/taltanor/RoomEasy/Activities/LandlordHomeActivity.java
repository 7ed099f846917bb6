/*
 * Landlord home menu screen. On creation it asks once for a location fix through the
 * LocationBaseActivity machinery and stores the result in RoomieApp.parseGeoPoint, then sends
 * every menu tile to one click handler. On each resume it hides the badges, refreshes the current
 * ParseUser in the background and reloads the avatar and name; two seconds later it shows the
 * new-match and new-chat counts read from that user. It shares state with other screens through
 * static RoomieApp fields (the logout flag, the two shouldFinish flags and the geopoint) and
 * through its own static isActivityRunning flag. The tenant button either switches to the tenant
 * home or, after a confirm dialog, marks the user as a tenant.
 */
package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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

import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.AutoResizeTextView;
import nl.taltanor.RoomEasy.Utils.CircleTransform;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class LandlordHomeActivity extends LocationBaseActivity  implements View.OnClickListener{

    LinearLayout layoutBtnProfile, layoutBtnChat, layoutBtnHouses,
            layoutBtnMatch,layoutChatCount, layoutInnerMatchBorder,layoutInnerProfileBorder;
    private LinearLayout layoutBtnFav;
    TextView btnShowTenantMenu,txtAvailableLikes, txtNewChatsCount;
    Button btnFindRoomie;
    ImageView profileImage;
    AutoResizeTextView txtFullName;
    ParseFile parseFile;
    IconTextView btnLogout;
    /**
     * Static, so it can be read without an instance; set true in onCreate and false in onDestroy.
     */
    public static boolean isActivityRunning;
    @Override
    public LocationConfiguration getLocationConfiguration() {
            return new LocationConfiguration()
                    .keepTracking(false)
                    .askForGooglePlayServices(true)
                    .setMinAccuracy(200.0f)
                    .setWaitPeriod(1, 5000L)
                    .setWaitPeriod(2, 10000L)
                    .setWaitPeriod(3, 5000L)
                    .setGPSMessage(getString(R.string.turn_gps_on_q))
                    .setRationalMessage(getString(R.string.allow_to_get_location));
    }

    @Override
    public void onLocationFailed(int type) {
        // Only logs the failure type, so RoomieApp.parseGeoPoint keeps whatever value it held
        // before.
        WriteLog.Print(" Failed "+type);
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location!=null) {
            WriteLog.Print(" lat is " + location.getLatitude());
            WriteLog.Print(" longitude is " + location.getLongitude());
            // Replaces the app-wide geopoint on each fix; a null location leaves the previous
            // value in place.
            RoomieApp.parseGeoPoint = new ParseGeoPoint(location.getLatitude(), location.getLongitude());

        }else{
            WriteLog.Print("location is null");
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Called before setContentView so the strings inflated with the layout use the language it
        // sets.
        AppUtils.setLanguage(LandlordHomeActivity.this);
        setContentView(R.layout.activity_landlord_home);
        // Cleared here because onResume finishes the activity while this flag is true, which would
        // close a freshly created home screen at once.
        RoomieApp.hasUserLoggedOut=false;

        RoomieApp.getInstance().setHomePage("landlordHomePage");

        // Starts the request with getLocationConfiguration(); the result arrives in
        // onLocationChanged or onLocationFailed.
        getLocation();
        isActivityRunning=true;

        layoutBtnProfile=(LinearLayout)findViewById(R.id.profile_btn);
        layoutBtnChat=(LinearLayout)findViewById(R.id.chat_btn);
        layoutBtnHouses=(LinearLayout)findViewById(R.id.houses_btn);
        layoutBtnMatch=(LinearLayout)findViewById(R.id.match_btn);
        layoutChatCount=(LinearLayout)findViewById(R.id.chat_count_layout);
        layoutInnerMatchBorder=(LinearLayout)findViewById(R.id.inner_border);
        layoutInnerProfileBorder=(LinearLayout)findViewById(R.id.inner_profile_btn_border);
        layoutBtnFav=(LinearLayout)findViewById(R.id.fav_btn);
        btnShowTenantMenu=(TextView) findViewById(R.id.btn_continue_as_tenant);
        btnShowTenantMenu.setOnClickListener(this);

        profileImage=(ImageView) findViewById(R.id.profile_img);
        profileImage.setOnClickListener(this);

        btnFindRoomie=(Button) findViewById(R.id.btn_find_roomie);
        btnLogout=(IconTextView) findViewById(R.id.btnlogout);

        txtFullName=(AutoResizeTextView) findViewById(R.id.name);
        txtAvailableLikes=(TextView) findViewById(R.id.likes);
        txtNewChatsCount=(TextView)findViewById(R.id.chat_count);

        // Set here from the cached user and set again in onResume after the background fetch has
        // been started.
        txtFullName.setText(AppUtils.getFullName(ParseUser.getCurrentUser()));

        layoutBtnFav.setOnClickListener(this);
        layoutBtnHouses.setOnClickListener(this);
        layoutBtnChat.setOnClickListener(this);
        layoutBtnProfile.setOnClickListener(this);
        layoutBtnMatch.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnFindRoomie.setOnClickListener(this);

        // The two inner borders are 7.5 wide and the tiles 5 or 6; the match and profile tiles get
        // white borders, the rest the app border color.
        AppUtils.setBorderColorAndWidth(layoutInnerMatchBorder,getResources().getColor(R.color.app_borderColor),7.5f,this);
        AppUtils.setBorderColorAndWidth(layoutInnerProfileBorder,getResources().getColor(R.color.app_borderColor),7.5f,this);
        AppUtils.setBorderColorAndWidth(layoutBtnChat,getResources().getColor(R.color.app_borderColor),5.0f,this);
        AppUtils.setBorderColorAndWidth(layoutBtnMatch,Color.WHITE,5.0f,this);
        AppUtils.setBorderColorAndWidth(layoutBtnProfile,Color.WHITE,5.0f,this);
        AppUtils.setBorderColorAndWidth(layoutBtnHouses,getResources().getColor(R.color.app_borderColor),6.0f,this);
        AppUtils.setBorderColorAndWidth(layoutBtnFav,getResources().getColor(R.color.app_borderColor),6.0f,this);

        // Fixed dp sizes apply only when the reported width is between 1 and 480; for example, a
        // width of 480 gives an 85dp avatar, a 110dp profile tile, 90dp favorites and houses tiles
        // and a 115dp match tile, while 0 skips the branch.
        if(AppUtils.getScreenWidth()>0 && AppUtils.getScreenWidth()<=480){
            int height=(int) AppUtils.convertDpToPixel(85, this);
            int width=(int) AppUtils.convertDpToPixel(85, this);
            profileImage.getLayoutParams().height=height;
            profileImage.getLayoutParams().width=width;

            height=(int) AppUtils.convertDpToPixel(110, this);
            width=(int) AppUtils.convertDpToPixel(110, this);
            layoutBtnProfile.getLayoutParams().height=height;
            layoutBtnProfile.getLayoutParams().width=width;

            height=(int) AppUtils.convertDpToPixel(90, this);
            width=(int) AppUtils.convertDpToPixel(90, this);
            layoutBtnFav.getLayoutParams().height=height;
            layoutBtnFav.getLayoutParams().width=width;

            height=(int) AppUtils.convertDpToPixel(90, this);
            width=(int) AppUtils.convertDpToPixel(90, this);
            layoutBtnHouses.getLayoutParams().height=height;
            layoutBtnHouses.getLayoutParams().width=width;

            // The cast requires the houses tile's parent to be a FrameLayout. Its top margin is
            // reduced by 15dp, so 40dp becomes 25dp, and setLayoutParams plus requestLayout make
            // the new size and margin take effect.
            FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)layoutBtnHouses.getLayoutParams();
            params.setMargins(params.leftMargin, (params.topMargin - (int) AppUtils.convertDpToPixel(15, this)), params.rightMargin, params.bottomMargin);
            layoutBtnHouses.setLayoutParams(params);
            layoutBtnHouses.requestLayout();

            height=(int) AppUtils.convertDpToPixel(115, this);
            width=(int) AppUtils.convertDpToPixel(115, this);
            layoutBtnMatch.getLayoutParams().height=height;
            layoutBtnMatch.getLayoutParams().width=width;
        }

        AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_MENU);

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; the profile tile and the avatar
        // lead to the same screen.
        if(v==layoutBtnProfile || v== profileImage){
            Intent intent=new Intent(LandlordHomeActivity.this,ProfileActivity.class);
            intent.putExtra("isLandlord", true);
            startActivity(intent);
        }else if(v==layoutBtnHouses){
            // The flag is cleared half a second after the houses screen is started, on a Handler
            // bound to the main looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RoomieApp.shouldFinishEditHouseActivities=false;
                }
            },500);

            startActivity(new Intent(LandlordHomeActivity.this,LandlordHousesActivity.class));
        }else if(v==layoutBtnMatch){
            startActivity(new Intent(LandlordHomeActivity.this,LandlordMatchesActivity.class));
        }else if(v==layoutBtnFav){
           startActivity(new Intent(LandlordHomeActivity.this,LandlordFavoritesActivity.class));
        }else if(v==btnFindRoomie){
            Intent intent=new Intent(LandlordHomeActivity.this,LandlordFindYourRoomieActivity.class);
            intent.putExtra("fromHome",true);
            startActivity(intent);
        }else if(v==btnLogout){
            AppUtils.logOut(LandlordHomeActivity.this);
        }else if(v==btnShowTenantMenu){
            // An existing tenant goes straight to the tenant home, and finish() removes this
            // screen from the back stack.
            if(ParseUser.getCurrentUser()!=null && ParseUser.getCurrentUser().getBoolean("isTenant")) {
                WriteLog.Print("is tenant " + ParseUser.getCurrentUser().getBoolean("isTenant"));
                startActivity(new Intent(LandlordHomeActivity.this, TenantHomeActivity.class));
                finish();
            }else if(ParseUser.getCurrentUser()!=null){


                // A landlord who is not yet a tenant gets a confirmation dialog instead; only the
                // confirm button has a listener here.
                SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText(getString(R.string.also_a_tenant));
                sweetAlertDialog.setContentText(getString(R.string.new_tenant_subtitle));
                sweetAlertDialog.setConfirmText(getString(R.string.yes_continue));
                sweetAlertDialog.setCancelText(getString(R.string.no_sorry));
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // The preferences screen is started before isTenant is set; saveEventually
                        // queues the save so it can happen later, and fetchInBackground then
                        // reloads the user.
                        startActivity(new Intent(LandlordHomeActivity.this, TenantPreferencesActivity.class));
                        ParseUser.getCurrentUser().put("isTenant",true);
                        ParseUser.getCurrentUser().saveEventually();
                        ParseUser.getCurrentUser().fetchInBackground();
                    }
                });
                sweetAlertDialog.show();
            }
        }else if(v==layoutBtnChat){
            Intent intent=new Intent(LandlordHomeActivity.this,ChatOverviewActivity.class);
            intent.putExtra("isLandlord",true);
            startActivity(intent);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The badges stay hidden until updateBadges runs two seconds later, so counts from a
        // previous visit are not shown in the meantime.
        txtAvailableLikes.setVisibility(View.INVISIBLE);
        layoutChatCount.setVisibility(View.INVISIBLE);

        if(ParseUser.getCurrentUser()!=null){
            // Refreshes the cached user; updateBadges reads it two seconds later, which leaves
            // time for this fetch, although nothing waits for it to finish.
            ParseUser.getCurrentUser().fetchInBackground();
        }

        if(AppUtils.isTenantMenuAccessible())
            btnShowTenantMenu.setVisibility(View.VISIBLE);
        else
            btnShowTenantMenu.setVisibility(View.GONE);

        WriteLog.Print("has user logged out "+RoomieApp.hasUserLoggedOut);
        RoomieApp.isNewLandlord=false;
        // After a logout elsewhere, the flag is reset and this screen closes; the rest of onResume
        // still runs, because finish() does not return early.
        if(RoomieApp.hasUserLoggedOut){
            RoomieApp.hasUserLoggedOut=false;
            finish();
        }

        // Clears the chat-finishing flag half a second after this screen resumes.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                RoomieApp.shouldFinishAllChatActivities=false;
            }
        },500);

        // Catches anything thrown while loading the avatar, such as a profileImage0 value that is
        // not a ParseFile.
        try {

            if(ParseUser.getCurrentUser()!=null) {
                // A stored profile image is loaded by URL and cropped to a circle; without one,
                // the placeholder drawable is shown.
                if (ParseUser.getCurrentUser().get("profileImage0") != null) {
                    parseFile = (ParseFile) ParseUser.getCurrentUser().get("profileImage0");
                    Picasso.with(LandlordHomeActivity.this).load(parseFile.getUrl()).transform(new CircleTransform()).into(profileImage);
                } else {

                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.noprofileimage));
                }

                if(ParseUser.getCurrentUser()!=null)
                    txtFullName.setText(AppUtils.getFullName(ParseUser.getCurrentUser()));

            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Badge counts are read from the cached user two seconds after resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBadges();
            }
        },2000);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the running flag and both shouldFinish flags so they do not remain set after this
        // screen is gone.
        isActivityRunning=false;

        RoomieApp.shouldFinishAllChatActivities=false;
        RoomieApp.shouldFinishEditHouseActivities=false;
    }

    /**
     * update the number of matches and chat messages
     */
    private void updateBadges() {

        // Parse getInt returns 0 for a missing key, so a missing or zero count hides the badge; a
        // count of 3 shows the text "3".
        if(ParseUser.getCurrentUser()!=null) {
            WriteLog.Print("num of matches msgs "+ParseUser.getCurrentUser().get("numberOfNewMatchesLandlord"));
            if (ParseUser.getCurrentUser().getInt("numberOfNewMatchesLandlord") > 0) {
                txtAvailableLikes.setVisibility(View.VISIBLE);
                txtAvailableLikes.setText("" + ParseUser.getCurrentUser().getInt("numberOfNewMatchesLandlord"));
            } else
                txtAvailableLikes.setVisibility(View.INVISIBLE);


            WriteLog.Print("num of chat msgs "+ParseUser.getCurrentUser().get("numberOfNewChatMessagesLandlord"));
            // The whole chat badge container is shown or hidden, while the number goes into the
            // text view inside it.
            if (ParseUser.getCurrentUser().getInt("numberOfNewChatMessagesLandlord") > 0) {
                layoutChatCount.setVisibility(View.VISIBLE);
                txtNewChatsCount.setText("" + ParseUser.getCurrentUser().getInt("numberOfNewChatMessagesLandlord"));
            } else
                layoutChatCount.setVisibility(View.INVISIBLE);
        }
    }
}

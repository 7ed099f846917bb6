/*
 * Shows a read-only preview of a pending house listing and lets the user confirm or cancel it. The
 * house comes from RoomieApp.houseObject and its photos from RoomieApp.houseImages. onCreate binds
 * the views, sizes the photo slider from the screen height, attaches the pager and the
 * asynchronous map, then fills every field through showHouseInfo. On confirm each photo is
 * uploaded as a ParseFile, and the upload that brings the success count to the list size saves the
 * house, requests a cloud push, logs analytics, optionally opens a share dialog and finishes. Both
 * confirm and cancel tell other screens what happened only through static flags on RoomieApp.
 */
package nl.taltanor.RoomEasy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseCloud;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.Fragments.ScreenSlidePageFragment;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppState;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

/**
 * Activity showing house details before adding a house to server database
 */

public class ConfirmHouseActivity extends AppCompatActivity
        implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Same list object as RoomieApp.houseImages; its size is both the pager page count and the
     * number of successful uploads that triggers the house save.
     */
    private ArrayList<File> imgList;
    /**
     * Shared with RoomieApp and filled by earlier screens; this activity adds the landlord and the
     * image fields to it before saving.
     */
    private ParseObject houseObject;
    private Button btnConfirm, btnCancel;
    private ScrollView mainScrollView;
    private RelativeLayout layoutInfoCityAddress;
    private RelativeLayout layoutMain;

    private RelativeLayout layoutNoOfHousemates;
    private ImageView transparentImageView;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private FrameLayout frameLayout;
    private LinearLayout layoutPrice;
    private CirclePageIndicator titleIndicator;

    private TextView txtAvailable, txtAddress, txtHouseType, txtOwnerAssociation, txtDeposit,
            txtOneTimeCost, txtDescription, txtPrice, txtPricePerMonth, txtCity, txtQuantity,
            txtMen, txtWomen, txtUtilities, txtStudents, txtStarters, txtHousemates, txtRentPeriod;
    private TextView labelDescription;
    private GoogleMap mMap;
    private FragmentManager fragmentManager;
    /**
     * Successful image uploads in the current confirm attempt, reset to 0 at the start of each
     * onConfirm.
     */
    private int count;
    /**
     * Non-cancelable progress dialog, shown while uploading, hidden on a failure and dismissed in
     * onStop.
     */
    private ProgressDialog dialog;
    /**
     * Read from the isNewUser extra; it appears only in log messages here.
     */
    private boolean isNewUser;
    /**
     * Its checked state is read only after a successful save, to decide whether the share dialog
     * opens.
     */
    private Switch swShare;

    private TextView txtComposition, txtSocial, txtActivities, txtEat;
    /**
     * Row containers for the four house-character values; each is hidden when its value is missing
     * or out of range for its string array.
     */
    private View lComposition, lSocial, lActivities, lEat;
    private View lChars;
    /**
     * First row of the characteristics grid, holding cells 0 to 4.
     */
    private LinearLayout llChars;
    /**
     * Second row, holding cells 5 to 8 plus an empty filler cell.
     */
    private LinearLayout llChars1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any layout is inflated or string is read in this activity.
        AppUtils.setLanguage(this);

        // A recreated instance, with non-null saved state, is closed rather than restored: after
        // process death the shared house is gone, so nothing of it is shown.
        if(savedInstanceState != null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_confirm_house);

        // Without extras isNewUser keeps its default of false.
        if (getIntent().getExtras() != null) {
            isNewUser = getIntent().getExtras().getBoolean("isNewUser");
        }

        // Created up front but shown only once onConfirm has queued the uploads.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.adding_house));
        // Both values come from static state, so an earlier screen must set them first;
        // showHouseInfo dereferences houseObject without a null check.
        houseObject = RoomieApp.houseObject;
        fragmentManager = getSupportFragmentManager();

        imgList = RoomieApp.houseImages;

        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        mainScrollView = findViewById(R.id.scrollview);
        transparentImageView = findViewById(R.id.transparent_img);
        frameLayout = findViewById(R.id.slider_layout);
        layoutPrice =  findViewById(R.id.price_view);
        layoutNoOfHousemates = findViewById(R.id.housemate_layout);
        titleIndicator = findViewById(R.id.circles);
        txtPrice = findViewById(R.id.price);
        txtPricePerMonth =  findViewById(R.id.price_per_month_value);
        txtAvailable= findViewById(R.id.available);
        txtRentPeriod= findViewById(R.id.txtRentPeriod);
        txtAddress = findViewById(R.id.address);
        txtHouseType = findViewById(R.id.housetype);
        txtOwnerAssociation= findViewById(R.id.owner_asso);
        txtDeposit= findViewById(R.id.deposit);
        txtOneTimeCost= findViewById(R.id.time_cost);
        txtCity = findViewById(R.id.city);
        txtDescription = findViewById(R.id.description);
        labelDescription = findViewById(R.id.description_label);
        txtQuantity = findViewById(R.id.qty);
        txtMen = findViewById(R.id.txt_for_men);
        txtWomen = findViewById(R.id.txt_for_women);
        txtUtilities = findViewById(R.id.utilities_value);
        txtStudents = findViewById(R.id.txt_for_students);
        txtStarters = findViewById(R.id.txt_for_starters);
        txtHousemates = findViewById(R.id.noOfHousemates);
        swShare = findViewById(R.id.sw_share);

        // Must run before showHouseInfo, which uses the views it looks up.
        initNewViews();

        mPager = findViewById(R.id.viewpager);

        // This is half the screen height minus 60 px. For a 1920 px screen it
        // gives 900, so the name/city margin is 702 (only logged), the price margin is 54 and the
        // indicator margin is 64.
        int sliderHeight = (AppUtils.getScreenHeight() / 2) - 60;
        int infoNameCityTopMargin = (int) (sliderHeight * 0.78f);
        int infoPriceBottomMargin = (int) (sliderHeight * 0.06);

        WriteLog.Print("infoNameCityTopMargin = " + infoNameCityTopMargin);

        // The cast holds because the price view sits in a FrameLayout; only the bottom margin
        // changes and the other three are copied back unchanged.
        FrameLayout.LayoutParams priceParams = (FrameLayout.LayoutParams)layoutPrice.getLayoutParams();
        priceParams.setMargins(priceParams.leftMargin, priceParams.topMargin, priceParams.rightMargin, infoPriceBottomMargin);
        layoutPrice.setLayoutParams(priceParams);

        FrameLayout.LayoutParams titleIndicatorParams = (FrameLayout.LayoutParams)titleIndicator.getLayoutParams();
        // The dot indicator sits 10 px above the price bottom margin.
        titleIndicatorParams.setMargins(titleIndicatorParams.leftMargin, titleIndicatorParams.topMargin, titleIndicatorParams.rightMargin, infoPriceBottomMargin + 10);
        titleIndicator.setLayoutParams(titleIndicatorParams);

        // Changes the existing params object in place, so the new slider height applies on the
        // next layout pass.
        frameLayout.getLayoutParams().height = sliderHeight;

        setViewPager();
        // The map fragment is declared in the layout; getMapAsync later calls onMapReady on this
        // activity.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);

        showHouseInfo();

        AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_CONFIRM_HOUSE);
    }

    /**
     * Copies each house field into its view: yes/no flags, a bucketed surface area, index lookups
     * into string arrays and the characteristics grid.
     */
    private void showHouseInfo() {
        txtAddress.setText(houseObject.getString("address"));
        txtCity.setText(houseObject.getString("city"));
        // The same formatted price is shown in two places: over the slider and in the details.
        txtPrice.setText(AppUtils.getFormattedPrice(houseObject.get("price"), houseObject.getString("currency"), this));
        txtPricePerMonth.setText(AppUtils.getFormattedPrice(houseObject.get("price"), houseObject.getString("currency"), this));
        // A null or empty description hides both the text and its label rather than showing a
        // blank section.
        if(houseObject.getString("description") != null && !houseObject.getString("description").isEmpty()){
            txtDescription.setVisibility(View.VISIBLE);
            labelDescription.setVisibility(View.VISIBLE);
            txtDescription.setText(houseObject.getString("description"));
        }
        else{
            txtDescription.setVisibility(View.GONE);
            labelDescription.setVisibility(View.GONE);
        }

        // getBoolean gives false for a missing key, so an unset flag shows "no".
        if (houseObject.getBoolean("availableForMen")){
            txtMen.setText(R.string.yes);
        }
        else {
            txtMen.setText(R.string.no);
        }

        if (houseObject.getBoolean("availableForWomen")){
            txtWomen.setText(R.string.yes);
        }
        else {
            txtWomen.setText(R.string.no);
        }
        if (houseObject.getBoolean("includesUtilityCosts")){
            txtUtilities.setText(R.string.yes);
        }else {
            txtUtilities.setText(R.string.no);
        }
        if (houseObject.getBoolean("availableForStudents")){
            txtStudents.setText(R.string.yes);
        }else {
            txtStudents.setText(R.string.no);
        }
        if (houseObject.getBoolean("availableForStarters")){
            txtStarters.setText(R.string.yes);
        }else {
            txtStarters.setText(R.string.no);
        }
        // Surface area buckets: 0 shows "1 m2", 42 shows "42 m2", and 76 or more shows "75+ m2". A
        // missing value leaves the view as inflated.
        if(houseObject.get("surfaceArea") != null) {
            int quantity = houseObject.getInt("surfaceArea");
            if (quantity == 0) {
                txtQuantity.setText("1 m2");
            } else if (quantity < 76) {
                txtQuantity.setText(quantity + " m2");
            } else {
                txtQuantity.setText( "75+ m2");
            }
        }

        txtAvailable.setText(AppUtils.convertDateIntoFormat(houseObject.getDate("availableFromDate"), "dd-MM-yyyy"));
        String[] periods = getResources().getStringArray(R.array.arr_periods);
        // rentPeriod is an index into arr_periods; an index at or past the array length leaves the
        // text unset.
        if(houseObject.getInt("rentPeriod") < periods.length) {
            txtRentPeriod.setText(periods[houseObject.getInt("rentPeriod")]);
        }

        // The housemates row is made visible only for a count above zero; otherwise its text is
        // "0" and its visibility stays as in the layout.
        if(houseObject.get("numberOfHouseMates") != null && houseObject.getInt("numberOfHouseMates") > 0){
            layoutNoOfHousemates.setVisibility(View.VISIBLE);
            txtHousemates.setText(houseObject.get("numberOfHouseMates").toString());
        }
        else{
            txtHousemates.setText("0");
        }

        String[] arrComposition = getResources().getStringArray(R.array.arr_composition);
        String[] arrSocial = getResources().getStringArray(R.array.arr_social);
        String[] arrActivities = getResources().getStringArray(R.array.arr_activities);
        String[] arrEat = getResources().getStringArray(R.array.arr_eat_together);

        // Read with getInt before the null checks below; the lookups use these values only when
        // the key exists.
        Integer composition = houseObject.getInt("composition");
        Integer social = houseObject.getInt("social");
        Integer activities = houseObject.getInt("activities");
        Integer eatTogether = houseObject.getInt("eatTogether");

        // Each value indexes its string array; for example composition 2 with a three-entry array
        // shows the third entry, while a missing key or composition 3 hides the whole row.
        if (houseObject.get("composition") != null && composition < arrComposition.length) {
            txtComposition.setText(arrComposition[composition]);
        } else {
            lComposition.setVisibility(View.GONE);
        }

        if (houseObject.get("social") != null && social < arrSocial.length) {
            txtSocial.setText(arrSocial[social]);
        } else {
            lSocial.setVisibility(View.GONE);
        }

        if (houseObject.get("activities") != null && activities < arrActivities.length) {
            txtActivities.setText(arrActivities[activities]);
        } else {
            lActivities.setVisibility(View.GONE);
        }

        if (houseObject.get("eatTogether") != null && eatTogether < arrEat.length) {
            txtEat.setText(arrEat[eatTogether]);
        } else {
            lEat.setVisibility(View.GONE);
        }

        // The TypedArray is recycled at the end of the method on both branches.
        TypedArray images = getResources().obtainTypedArray(R.array.arr_characteristics_ic);
        String[] chars = getResources().getStringArray(R.array.arr_characteristics_wrapped);

        // Holds the indices, 0 to 8, of the characteristics that apply to this house.
        @SuppressWarnings("unchecked")
        List<Integer> characteristics = houseObject.getList("characteristics");

        // Zero width with weight 1 gives every cell in a row an equal share of the width.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.weight = 1.0f;

        if (characteristics != null && !characteristics.isEmpty()) {
            // Always builds nine cells, one per characteristic slot, so both resource arrays need
            // at least nine entries. Selected indices get the accent color and the rest get gray;
            // with [0, 6] the first cell of row one and the second cell of row two are
            // highlighted.
            for (int i = 0; i < 9; i++) {
                int colorRes = characteristics.contains(i) ? R.color.colorAccent : R.color.app_light_gray;

                View rootView = getLayoutInflater().inflate(R.layout.layout_characteristics, null);
                rootView.setLayoutParams(llParams);

                TextView tvTitle = rootView.findViewById(R.id.tv_title);
                tvTitle.setText(chars[i]);
                tvTitle.setTextColor(ResourcesCompat.getColor(getResources(), colorRes, null));
                tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ImageView ivIcon = rootView.findViewById(R.id.iv_icon);
                ivIcon.setImageDrawable(images.getDrawable(i));
                ivIcon.setColorFilter(ResourcesCompat.getColor(getResources(), colorRes, null));
                // Indices 0 to 4 fill the first row with five cells; 5 to 8 give the second row
                // four cells.
                if (i < 5) {
                    llChars.addView(rootView);
                } else {
                    llChars1.addView(rootView);
                }
            }

            // empty filler so the second row keeps the same cell widths
            View fakeView = new View(this);
            fakeView.setLayoutParams(llParams);
            llChars1.addView(fakeView);
        } else {
            // A null or empty list hides the whole characteristics section.
            lChars.setVisibility(View.GONE);
        }
        images.recycle();
    }

    private void initNewViews() {
        lComposition = findViewById(R.id.composition_layout);
        lSocial = findViewById(R.id.social_layout);
        lActivities = findViewById(R.id.activities_layout);
        lEat = findViewById(R.id.eat_layout);

        txtComposition = findViewById(R.id.txtComposition);
        txtSocial = findViewById(R.id.txtSocial);
        txtActivities = findViewById(R.id.txtActivities);
        txtEat = findViewById(R.id.txtEat);

        lChars = findViewById(R.id.chars_layout);
        llChars = findViewById(R.id.ll_chars);
        llChars1 = findViewById(R.id.ll_chars1);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // All gestures are turned off, so the map stays at the position and zoom set when the
        // marker is placed.
        mMap = googleMap;
        mMap.getUiSettings().setZoomGesturesEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        // get lat lng from address
        new Thread(() -> {
            if (houseObject.getString("address") != null && houseObject.getString("address").length() > 0)
                getLatLongFromPlace(houseObject.getString("address"));
        }).start();
    }

    /**
     * This runs on a background thread and asks for up to five matches but uses only the first. A
     * stored geoLocation takes priority, so the geocoder is only asked when there is none. Any
     * exception is printed and no marker is added.
     */
    public void getLatLongFromPlace(String place) {

        // Create an instance of Geocoder decoding
        Geocoder coder = new Geocoder(this);

        // Any exception from the geocoder or from posting the update is caught below.
        try {
            //A list to save the coordinates if they are available
            List<Address> addresses = houseObject.getParseGeoPoint("geoLocation") != null ? null : coder.getFromLocationName(place, 5);
            // A null or empty result list leaves location null.
            final Address location = addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;
            if (location != null || houseObject.getParseGeoPoint("geoLocation") != null) {
                // GoogleMap must be used on the main thread, so the marker and camera work is
                // posted back.
                runOnUiThread(() -> {

                    ParseGeoPoint geoPoint = houseObject.getParseGeoPoint("geoLocation");

                    // location is used only when geoPoint is null, which here means the geocoder
                    // ran and returned a match.
                    final LatLng latLng = geoPoint != null ?
                            new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()) :
                            new LatLng(location.getLatitude(), location.getLongitude());

                    mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(AppUtils.getNonNullValue(houseObject, "description")));
                    // Zoom level 15, centred on the marker.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by reference against the stored fields.
        if (view == btnConfirm) {

            // Connectivity is checked before any upload begins; offline, only the warning dialog
            // appears.
            if (AppUtils.isNetworkAvailable(this))
                onConfirm();
            else
                showNoInternetAlert();
        } else if (view == btnCancel) {
            // On cancel a new landlord goes to the landlord home screen, while other users set a
            // flag that other screens read to close the edit-house screens.
            if (RoomieApp.isNewLandlord) {
                Intent landlordIntent = new Intent(this, LandlordHomeActivity.class);
                startActivity(landlordIntent);
            } else {
                RoomieApp.shouldFinishEditHouseActivities = true;
            }

            // Cleared on both cancel paths before this screen closes.
            RoomieApp.isNewLandlord = false;

            finish();
        }
    }

    private void showNoInternetAlert(){
        AppUtils.showWarningDialog(this, getString(R.string.connection_error), getString(R.string.check_connection));
    }


    private void setViewPager() {
        mPagerAdapter = new ScreenSlidePagerAdapter(fragmentManager);
        mPager.setAdapter(mPagerAdapter);

        // A local lookup of the same indicator view held in the titleIndicator field.
        CirclePageIndicator titleIndicator = findViewById(R.id.circles);
        titleIndicator.setRadius(8);
        titleIndicator.setViewPager(mPager);
    }


    /**
     * Each page is a new ScreenSlidePageFragment that receives only its index under the key
     * "position".
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ScreenSlidePageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // With no image list the pager has zero pages.
            if (imgList != null)
                return imgList.size();
            else
                return 0;
        }
    }

    /**
     * The array is sized from the file length cast to int and filled with a single read call. If
     * opening or reading throws, the exception is printed and the array allocated so far is
     * returned.
     */
    private static byte[] readBytesFromFile(File file) {
        byte[] bytes = null;
        FileInputStream fileInputStream = null;
        try {
            bytes = new byte[(int) file
                    .length()];

            //convert file into array of bytes
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytes);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally on both the success and the failure path.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }

        return bytes;
    }


    /**
     * Uploads every image in parallel and saves the house once all uploads have succeeded; the
     * progress dialog covers the whole sequence.
     */
    void onConfirm() {
        // The landlord pointer is set only when a user is logged in.
        if (ParseUser.getCurrentUser() != null)
            houseObject.put("landlord", ParseUser.getCurrentUser());

        // Reset so a repeated confirm counts its own uploads from zero.
        count = 0;
        if (imgList != null) {
            for (int i = 0; i < imgList.size(); i++) {
                byte[] bytes = readBytesFromFile(imgList.get(i));
                // Files are named image0.jpg, image1.jpg and so on, following list order.
                final ParseFile file = new ParseFile("image" + i + ".jpg", bytes);

                // Effectively final copy of the index, for use inside the callback.
                final int j = i;
                file.saveInBackground((SaveCallback) uploadError -> {
                    if (uploadError == null) {
                        // Completion does not depend on callback order. With three images
                        // finishing in the order 2, 0, 1, the callback for image 1 brings count to
                        // 3 and starts the save.
                        count++;
                        WriteLog.Print(uploadError + " file savedddd image" + j);
                        // Stored under the key "image" plus the list index, so the photo at index
                        // 2 goes to image2.
                        houseObject.put("image" + j, file);

                        if (count == imgList.size()) {
                            WriteLog.Print("about to save house obj in bg");
                            houseObject.saveInBackground(saveError -> {
                                // A failed save shows the same alert as a failed upload and keeps
                                // this screen, so the user can confirm again.
                                if (saveError != null) {
                                    showNoInternetAlert();
                                    dialog.hide();
                                    return;
                                }
                                // The cloud function gets the new object id, which exists only
                                // after the save succeeded, plus a localized message.
                                Map<String, Object> params = new HashMap<>();
                                params.put("sourceApp", "app");
                                params.put("houseId", houseObject.getObjectId());
                                params.put("message", getString(R.string.new_house_added_to_your_city_title));
                                // The push result is only logged; the flow below continues without
                                // waiting for it.
                                ParseCloud.callFunctionInBackground("sendHouseAddedPushNotificationLandlord", params, (result, pushError) -> {
                                    if (pushError == null) {
                                        WriteLog.Print("Push sent");
                                    } else {
                                        WriteLog.Print("Push failed " + pushError.getLocalizedMessage());
                                    }

                                });

                                WriteLog.Print("house saved in bg " + saveError);
                                /*Add analytics event*/
                                logHouseAddedEvent();
                                // Both branches show the interstitial ad to non-premium users when
                                // one is loaded and set the flag that closes the edit-house
                                // screens; only a new landlord is also sent to the landlord home
                                // screen.
                                if (RoomieApp.isNewLandlord) {
                                    if (!ParseUser.getCurrentUser().getBoolean("isPremium") && AppState.getAppState().mInterstitialAdmob.isLoaded())
                                        AppState.getAppState().mInterstitialAdmob.show();

                                    Intent intent = new Intent(this,
                                            LandlordHomeActivity.class);
                                    // CLEAR_TOP removes activities above an existing landlord home
                                    // in the task, and NEW_TASK is also set on the launch.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    RoomieApp.shouldFinishEditHouseActivities = true;
                                    WriteLog.Print(RoomieApp.isNewLandlord + " House confirmed... is newLandlord " + isNewUser);
                                } else {
                                    if (!ParseUser.getCurrentUser().getBoolean("isPremium") && AppState.getAppState().mInterstitialAdmob.isLoaded())
                                        AppState.getAppState().mInterstitialAdmob.show();
                                    WriteLog.Print(RoomieApp.isNewLandlord + " House confirmed in else... is newLandlord " + isNewUser);
                                    RoomieApp.shouldFinishEditHouseActivities = true;
                                }

                                // The share link and its title are built from the saved object id.
                                if (swShare.isChecked()) {
                                    String id = houseObject != null ? houseObject.getObjectId() : "";
                                    ShareLinkContent content = new ShareLinkContent.Builder()
                                            .setContentUrl(Uri.parse(String.format("https://www.housing-site.example/woning/%s", id)))
                                            .setContentTitle(String.format(getString(R.string.share_house_text), String.format("www.housing-site.example/woning/%s", id)))
                                            .build();
                                    ShareDialog shareDialog = new ShareDialog(this);
                                    shareDialog.show(content, ShareDialog.Mode.FEED);
                                }

                                // Runs last, after the navigation and optional share dialog have
                                // been started.
                                finish();
                            });//end of save in background method
                        }
                    } else {
                        // A failed upload shows the connection alert and hides the dialog. count
                        // can then no longer reach the list size, so this attempt does not save
                        // the house.
                        showNoInternetAlert();

                        if (dialog != null) {
                            dialog.hide();
                        }
                    }
                });//end of save method image
            }//end of for loop
        }

        // The dialog is not shown on an instance that is already finishing.
        if (!isFinishing())
            dialog.show();
    }


    /**
     * Logs a single Facebook app event named "House added".
     */
    public void logHouseAddedEvent() {
        AppEventsLogger myLogger = AppEventsLogger.newLogger(this);
        myLogger.logEvent("House added");

    }

    @Override
    protected void onStop() {
        // The dialog is dismissed when the screen stops, so its window does not outlive the
        // activity.
        super.onStop();

        if (dialog != null)
            dialog.dismiss();
    }
}

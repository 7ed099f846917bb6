/*
 * Shows one matched house to a tenant: a swipeable photo pager, a map marker, price, availability,
 * household details, characteristics and the landlord's name and photo, all read from the static
 * RoomieApp.matchObject and its "house" pointer. onCreate sizes the header views from the screen
 * height, reads the house, starts the map load, fills the views in setData and builds the pager in
 * loadImages. onMapReady later places the marker, geocoding the address on a worker thread when no
 * stored location exists. The chat button opens an existing chat for premium users, or first saves
 * a new Chat object, then passes it to ChatDetailActivity through that class's static fields. The
 * share button sends a text link to the house, and back navigation may start the tenant home
 * screen.
 */
package nl.taltanor.RoomEasy.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseACL;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.Fragments.ScreenSlideFragmentByUrls;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

/**
 * Implements OnMapReadyCallback so the map fragment reports back to onMapReady, and a single
 * OnClickListener serves the back, chat and share buttons, told apart by view identity in onClick.
 */
@SuppressLint("NewApi")
public class TenantMatchDetailActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {


    /**
     * Null until onMapReady runs; addMarker reads it, and addMarker is only called from onMapReady
     * itself or from the geocoding result that onMapReady starts, so it is set by then.
     */
    private GoogleMap mMap;
    /**
     * The match's "house" pointer, read in onCreate; when null, setData, the map marker and the
     * image loop are skipped and sharing uses an empty id.
     */
    ParseObject houseObject;
    // view pager
    /**
     * The pager widget, which handles animation and allows swiping horizontally through the images.
     */
    ViewPager mPager;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    PagerAdapter mPagerAdapter;
    /**
     * Image URLs collected by loadImages; the pager adapter passes this same list into the
     * arguments of every page fragment.
     */
    ArrayList<String> imgList;
    FragmentManager fragmentManager;
    FrameLayout frameLayout;
    LinearLayout layoutPrice, layoutFriendsView;
    RelativeLayout layoutNoOfHouseMates;
    RelativeLayout btnBack, layoutInfoCityAddress;
    boolean isNewUser;
    Button btnConfirm, btnCancel;
    // table views
    TextView txtName, txtPrice, txtPricePerMonth, txtAddress, txtHouseMates, txtMen, txtWomen, txtStudents, txtStarters;
    TextView txtNoOfBedRoom;
    TextView labelDescription, txtDescription, txtDate, txtHouseType, txtCity, txtQuantity, txtRentPeriod;
    ImageView profileImage, transparentImageView;
    RelativeLayout btnChat;
    private View descLabel,
            lComposition, lSocial, lActivities, lEat, lChars, charsLabel;
    // new UI
    private ImageButton btnShare;
    private LinearLayout llChars, llChars1;
    private TextView txtComposition, txtSocial, txtActivities, txtEat;
    private CirclePageIndicator titleIndicator;
    ScrollView mainScrollView;
    ProgressDialog progressDialog;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setLanguage(this);
        // finish() only schedules the close, so a recreated instance returns before the setup
        // below, which needs the static match.
        if (savedInstanceState != null) {
            finish(); // finish this activity
            return;
        }
        setContentView(R.layout.activity_tenant_match_detail);
        AppUtils.getScreenDimensions(this);
        fragmentManager = getSupportFragmentManager();
        frameLayout = (FrameLayout) findViewById(R.id.slider_layout);
        layoutFriendsView = (LinearLayout) findViewById(R.id.friends_layout);
        layoutPrice = (LinearLayout) findViewById(R.id.price_view);
        layoutNoOfHouseMates = (RelativeLayout) findViewById(R.id.no_of_housemates_layout);
        mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
        transparentImageView = (ImageView) findViewById(R.id.transparent_img);


        // table views
        txtDate = (TextView) findViewById(R.id.available);
        txtRentPeriod = (TextView) findViewById(R.id.txtRentPeriod);
        txtHouseType = (TextView) findViewById(R.id.housetype);
        txtPrice = (TextView) findViewById(R.id.price);
        txtPricePerMonth = (TextView) findViewById(R.id.price_house);
        txtCity = (TextView) findViewById(R.id.city);
        txtDescription = (TextView) findViewById(R.id.description);
        labelDescription = (TextView) findViewById(R.id.description_label);
        txtQuantity = (TextView) findViewById(R.id.house_size);
        profileImage = (ImageView) findViewById(R.id.profile_img);
        txtName = (TextView) findViewById(R.id.name);
        txtAddress = (TextView) findViewById(R.id.address);
        txtHouseMates = (TextView) findViewById(R.id.noOfHousemates);
        txtMen = (TextView) findViewById(R.id.txt_for_men);
        txtWomen = (TextView) findViewById(R.id.txt_for_women);
        txtStudents = (TextView) findViewById(R.id.txt_for_students);
        txtStarters = (TextView) findViewById(R.id.txt_for_starters);
        layoutPrice = (LinearLayout) findViewById(R.id.price_view);
        titleIndicator = (CirclePageIndicator) findViewById(R.id.circles);
        layoutInfoCityAddress = (RelativeLayout) findViewById(R.id.info_name_city);

        btnShare = (ImageButton) findViewById(R.id.btn_share);

        // new UI items
        initNewViews();
        // Share is offered only when the WhatsApp package is found, although the intent built in
        // onClick is a plain ACTION_SEND that is not bound to that app.
        PackageManager pm = getPackageManager();
        boolean whatsAppInstalled = isPackageInstalled("com.whatsapp", pm);
        if (!whatsAppInstalled) {
            btnShare.setVisibility(View.GONE);
        }
        btnShare.setOnClickListener(this);

        btnBack = (RelativeLayout) findViewById(R.id.backbtn);
        btnChat = (RelativeLayout) findViewById(R.id.chat_btn);
        btnBack.setOnClickListener(this);
        btnChat.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.viewpager);
        int screenHeight = AppUtils.getScreenHeight();
        float newAddForViewPager = 160f;
        FrameLayout.LayoutParams params;
        // The header is half the screen height plus 160 pixels; on a 1920-pixel screen, 1920 / 2 =
        // 960 (integer division) plus 160 gives 1120. The ratios below are fractions of this
        // height.
        int frameHeight = (int) (screenHeight / 2 + newAddForViewPager);

        // For 1120 these give 134 for the back button, 336 for the chat button, 6 for yAxis (only
        // logged) and 683 for the price view's top margin, each truncated by the int cast.
        int topMarForBack = (int) (0.12 * frameHeight);
        int topMarForChat = (int) (0.3 * frameHeight);
        int yAxis = (int) (0.006 * frameHeight);
        int priceViewMarginTop = (int) (0.61 * frameHeight);
        WriteLog.Print(topMarForBack + " priceViewYaxis before " + yAxis);
        WriteLog.Print(topMarForBack + " frame height after " + frameHeight);
        // make changes in ui and it's parents also
        // 1. back btn
        params = (FrameLayout.LayoutParams) btnBack.getLayoutParams();
        // The computed value goes into the bottom margin; the left, top and right margins keep
        // their layout values.
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, topMarForBack);
        btnBack.setLayoutParams(params);
        // 2. circles
        params = (FrameLayout.LayoutParams) titleIndicator.getLayoutParams();
        // For 1120, topMargin is 896 and becomes the top margin of the city and address block, and
        // indicatorHeight is 224 and becomes the circles' bottom margin.
        int topMargin = (int) (frameHeight * 0.8f);
        int indicatorHeight = (int) (frameHeight * 0.2);
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, indicatorHeight);
        titleIndicator.setLayoutParams(params);
        // 3. location and city info
        params = (FrameLayout.LayoutParams) layoutInfoCityAddress.getLayoutParams();
        params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
        layoutInfoCityAddress.setLayoutParams(params);
        // 4. chat button
        params = (FrameLayout.LayoutParams) btnChat.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, topMarForChat);
        btnChat.setLayoutParams(params);
        //
        frameLayout.getLayoutParams().height = frameHeight;
        // The pager takes 80 percent of the header, 896 of 1120, which is the same value used as
        // the info block's top margin, so that block starts where the pager ends.
        int pagerHeight = (int) (frameHeight * 0.8);
        mPager.getLayoutParams().height = pagerHeight;

        // lastly
        params = (FrameLayout.LayoutParams) layoutPrice.getLayoutParams();
        // The computed 683 becomes the price view's top margin, and its previous top margin is
        // moved into the bottom slot.
        params.setMargins(params.leftMargin, priceViewMarginTop, params.rightMargin, params.topMargin);
        layoutPrice.setLayoutParams(params);
        // A second layout request one second later makes the resized views pick up the heights and
        // margins set above.
        new Handler().postDelayed(() -> {
            frameLayout.requestLayout();
            mPager.requestLayout();
            layoutPrice.requestLayout();
            btnBack.requestLayout();
            layoutInfoCityAddress.requestLayout();
            btnChat.requestLayout();
        }, 1000);
        // gather data
        imgList = new ArrayList<>();

        // get the activity map
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);

        // RoomieApp.matchObject must already be set when this screen starts; the house is read
        // here, before the map callback can run.
        houseObject = RoomieApp.matchObject.getParseObject("house");

        WriteLog.Print("match id isss " + RoomieApp.matchObject.getObjectId());

        // The callback arrives later on the main thread, so houseObject is already assigned when
        // onMapReady reads it.
        mapFragment.getMapAsync(this);

        if (houseObject != null)
            setData();

        // Runs even when houseObject is null; the loop then adds nothing and the pager shows a
        // single page with an empty list.
        loadImages();

        // on touch listener code
        transparentImageView.setOnTouchListener((v, event) -> {

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Disallow ScrollView to intercept touch events.
                    mainScrollView.requestDisallowInterceptTouchEvent(true);
                    // Disable touch on transparent view
                    return false;

                case MotionEvent.ACTION_UP:
                    // Allow ScrollView to intercept touch events.
                    mainScrollView.requestDisallowInterceptTouchEvent(false);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    mainScrollView.requestDisallowInterceptTouchEvent(true);
                    return false;

                // Other actions, such as cancel, are consumed here and never reach the views
                // below.
                default:
                    return true;
            }
        });
        AppUtils.sendAnalyticsAction(Constants.ACTION_TENANT_MATCH_DETAIL);
    }

    /**
     * Looks up the household, characteristics and description views that setData later fills or
     * hides, so it must run before setData.
     */
    private void initNewViews() {
        lComposition = findViewById(R.id.composition_layout);
        lSocial = findViewById(R.id.social_layout);
        lActivities = findViewById(R.id.activities_layout);
        lEat = findViewById(R.id.eat_layout);
        descLabel = findViewById(R.id.desc_label);

        txtComposition = (TextView) findViewById(R.id.txtComposition);
        txtSocial = (TextView) findViewById(R.id.txtSocial);
        txtActivities = (TextView) findViewById(R.id.txtActivities);
        txtEat = (TextView) findViewById(R.id.txtEat);

        lChars = findViewById(R.id.chars_layout);
        llChars = (LinearLayout) findViewById(R.id.ll_chars);
        llChars1 = (LinearLayout) findViewById(R.id.ll_chars1);
        charsLabel = findViewById(R.id.chars_label);
    }

    /**
     * Attaches the image pager adapter and the circle indicator.
     */
    private void setViewPager() {
        mPagerAdapter = new ScreenSlidePagerAdapter(fragmentManager);
        mPager.setAdapter(mPagerAdapter);

        // Binding the indicator after the adapter is set lets it draw one circle per page that the
        // adapter reports.
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.circles);
        titleIndicator.setRadius(8);
        titleIndicator.setViewPager(mPager);
    }


    /**
     * A simple pager adapter that represents one ScreenSlideFragmentByUrls per house image,
     * or a single page when there are no images.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page receives its own index and the full URL list, so the fragment picks its own
         * image; with no images the only page gets position 0 and an empty list.
         */
        @Override
        public Fragment getItem(int position) {
            ScreenSlideFragmentByUrls fragment = new ScreenSlideFragmentByUrls();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putStringArrayList("imgList", imgList);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Never returns 0: a null or empty list still yields one page, so the pager always has a
         * slide to show.
         */
        @Override
        public int getCount() {
            if (imgList != null) {
                if (!imgList.isEmpty()) {
                    return imgList.size();
                } else {
                    return 1;
                }
            } else {
                return 1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so only the three views registered in onCreate reach a
        // branch.
        if (v == btnBack) {
            finish();
        } else if (v == btnChat) {
            // check premium
            boolean premium = ParseUser.getCurrentUser().getBoolean("isPremium");
            if (premium) {
                if (RoomieApp.matchObject.get("chat") != null) {
                    // The chat data is fetched off the UI thread. If it fails, the chat is still
                    // opened with whatever is loaded.
                    RoomieApp.matchObject.getParseObject("chat").fetchIfNeededInBackground((chat, e) ->
                            moveToChatDetail(RoomieApp.matchObject.getParseObject("chat")));
                } else {
                    // A new chat must be saved to the server, so without a network the connection
                    // alert is shown and nothing is created.
                    if (AppUtils.isNetworkAvailable(TenantMatchDetailActivity.this)) {
                        createNewChatRecord();
                    } else {
                        showNoInternetAlert();
                    }
                }
            } else {
                // alert is needed
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.account_not_premium))
                        .setContentText(getString(R.string.chaatting_disbaled_in_free))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                        .showCancelButton(false)
                        .show();
            }
        } else if (v == btnShare) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // Without a house the id stays empty, so the link ends at the path with no id.
            String objectId = "";
            if (houseObject != null)
                objectId = houseObject.getObjectId();
            // The object id is formatted into the web link, which is then placed into the
            // localized share_house_text template.
            share.putExtra(Intent.EXTRA_TEXT,
                    String.format(getString(R.string.share_house_text),
                            String.format("www.housing-app.example/woning/%s", objectId)));
            share.setType("text/plain");
            startActivity(share);
        }
    }

    /**
     * Looks the package up by name; a NameNotFoundException counts as not installed, and a
     * successful lookup counts as installed.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * The marker goes at the house's stored geoLocation; only a house without one has its address
     * geocoded on a background thread.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (houseObject == null)
            return;
        // A stored geoLocation wins and no geocoding is done; only a house without one falls
        // through to the address lookup.
        ParseGeoPoint geoPoint = houseObject.getParseGeoPoint("geoLocation");
        if (geoPoint != null) {
            addMarker(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
            return;
        }
        // get the latlong from place
        new Thread(() -> {
            // A missing or empty address leaves the map without a marker.
            if (houseObject.getString("address") != null &&
                    houseObject.getString("address").length() > 0) {
                getLatLongFromPlace(houseObject.getString("address"));
            }
        }).start();
    }

    /**
     * Runs on the worker thread started in onMapReady, because Geocoder lookups block. Up to five
     * matches are requested, but only the first is used. An empty result throws when index 0 is
     * read, and that is caught like any geocoder failure, so no marker is added.
     */
    public void getLatLongFromPlace(String locationName) {
        try {
            Geocoder geocoder = new Geocoder(TenantMatchDetailActivity.this);
            List<Address> addresses;

            addresses = geocoder.getFromLocationName(locationName, 5);

            if (addresses != null) {
                final Address address = addresses.get(0);
                // The marker is added back on the UI thread, because the map may only be changed
                // there.
                this.runOnUiThread(() -> addMarker(new LatLng(address.getLatitude(), address.getLongitude())));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places a marker titled with the house description and centres the camera on it at zoom 15;
     * mMap must already be set.
     */
    private void addMarker(LatLng latLng) {
        mMap.addMarker(new MarkerOptions().position(latLng).title(houseObject.getString("description")));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * Requires a non-null houseObject, which the caller checks. Each field below is read and
     * written into its view, or its row is hidden, one at a time.
     */
    private void setData() {
        // populate ui elements
        String dateString = "";
        // The start date is shown as day-month-year with two-digit day and month; without a date
        // the text becomes empty.
        if (houseObject.get("availableFromDate") != null)
            dateString = AppUtils.convertDateIntoFormat(houseObject.getDate("availableFromDate"),
                    "dd-MM-yyyy");
        txtDate.setText("" + dateString);
        // to date
        if (houseObject.get("availableToDate") != null)
            AppUtils.convertDateIntoFormat(houseObject.getDate("availableToDate"), "dd-MM-yyyy");

        String rentPeriods[] = getResources().getStringArray(R.array.arr_periods);
        // rentPeriod indexes the arr_periods string array; a missing value reads as 0 through
        // getInt, and a value at or past the array length leaves the text unchanged.
        if (houseObject.getInt("rentPeriod") < rentPeriods.length)
            txtRentPeriod.setText(rentPeriods[houseObject.getInt("rentPeriod")]);

        if (houseObject.get("city") != null)
            txtCity.setText(houseObject.getString("city"));
        if (houseObject.get("price") != null) {
            // Both price views show the same amount formatted in the house's currency, and the
            // second adds the per-month suffix.
            txtPrice.setText(AppUtils.getFormattedPrice(houseObject.get("price"),
                    houseObject.getString("currency"), TenantMatchDetailActivity.this));
            txtPricePerMonth.setText(AppUtils.getFormattedPrice(houseObject.get("price"), houseObject.getString("currency"), TenantMatchDetailActivity.this) + " " + getString(R.string.per_month));
        }
        // The housemate row is made visible only for a positive count; otherwise the text is set
        // to 0 and the row keeps its layout visibility.
        if (houseObject.get("numberOfHouseMates") != null && houseObject.getInt("numberOfHouseMates") > 0) {
            layoutNoOfHouseMates.setVisibility(View.VISIBLE);
            txtHouseMates.setText(houseObject.get("numberOfHouseMates").toString());
        } else {
            txtHouseMates.setText("0");
        }
        //
        if (houseObject.getBoolean("availableForMen")) {
            txtMen.setText(R.string.yes);
        } else {
            txtMen.setText(R.string.no);
        }
        //
        if (houseObject.getBoolean("availableForWomen")) {
            txtWomen.setText(R.string.yes);
        } else {
            txtWomen.setText(R.string.no);
        }
        //
        if (houseObject.getBoolean("availableForStudents")) {
            txtStudents.setText(R.string.yes);
        } else {
            txtStudents.setText(R.string.no);
        }
        //
        if (houseObject.getBoolean("availableForStarters")) {
            txtStarters.setText(R.string.yes);
        } else {
            txtStarters.setText(R.string.no);
        }
        //
        if (houseObject.get("description") != null && !houseObject.getString("description").isEmpty()) {
            labelDescription.setVisibility(View.VISIBLE);
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setText(houseObject.getString("description"));
        } else {
            labelDescription.setVisibility(View.GONE);
            txtDescription.setVisibility(View.GONE);
        }
        if (houseObject.get("surfaceArea") != null) {

            // Surface is bucketed: 0 shows "1 m2", 76 or more shows "75+ m2", and anything else
            // shows as is, so 40 gives "40 m2" and 75 gives "75 m2".
            int surface = houseObject.getInt("surfaceArea");
            if (surface == 0) {
                txtQuantity.setText("1 m2");
            } else if (surface >= 76) {
                txtQuantity.setText("75+ m2");
            } else {
                txtQuantity.setText(surface + " m2");
            }
        }

        if (houseObject.get("address") != null)
            txtAddress.setText("" + houseObject.get("address"));

        // add list to layout
        if (RoomieApp.matchObject != null) {
            // get landlord
            if (RoomieApp.matchObject.getParseUser("landlord") != null) {
                ParseUser landlord = RoomieApp.matchObject.getParseUser("landlord");
                // The friend list for this landlord is built into layoutFriendsView before the
                // name and photo are set.
                AppUtils.getFriendList(landlord, layoutFriendsView, null, this);

                if (landlord != null) {

                    ParseFile file = null;
                    if (landlord.get("profileImage0") != null) {
                        file = landlord.getParseFile("profileImage0");
                    }

                    String firstName = "";
                    String lastName = "";

                    if (landlord.get("firstName") != null) {
                        firstName = landlord.getString("firstName");
                    }
                    if (landlord.get("lastName") != null) {
                        lastName = landlord.getString("lastName");
                    }

                    // A space is always appended, so a first name alone such as "Ann" gives "Ann
                    // ", and a last name alone starts with a space.
                    firstName = firstName + " ";

                    String name = "";
                    if (firstName != null) {
                        name += firstName;
                    }
                    if (lastName != null) {
                        name += lastName;
                    }

                    // set data in views
                    txtName.setText("" + name);
                    // set image now
                    if (file != null) {
                        // Picasso loads the landlord's first profile image from its URL, scaled to
                        // fill the view and cropped to it.
                        Picasso.with(TenantMatchDetailActivity.this)
                                .load(file.getUrl())
                                .fit().centerCrop()
                                .into(profileImage);
                    }
                }
            }
        }

        // new UI elements
        String[] arrComposition = getResources().getStringArray(R.array.arr_composition);
        String[] arrSocial = getResources().getStringArray(R.array.arr_social);
        String[] arrActivities = getResources().getStringArray(R.array.arr_activities);
        String[] arrEatTogether = getResources().getStringArray(R.array.arr_eat_together);

        // getInt gives 0 for a missing field, so the null checks below, not these values, decide
        // whether each row is shown.
        Integer typeComp = houseObject.getInt("composition");
        Integer typeSocial = houseObject.getInt("social");
        Integer typeActs = houseObject.getInt("activities");
        Integer typeEat = houseObject.getInt("eatTogether");

        // the description label is shown only when social, activities or eat is filled
        boolean isValueFilled = false;
        // Each row shows the string at its index only when the field exists and the index is
        // inside the array; otherwise the whole row is hidden. Composition alone does not set the
        // label flag.
        if (houseObject.get("composition") != null &&
                typeComp < arrComposition.length) {
            txtComposition.setText(arrComposition[typeComp]);
        } else {
            lComposition.setVisibility(View.GONE);
        }
        // social
        if (houseObject.get("social") != null &&
                typeSocial < arrSocial.length) {
            isValueFilled = true;
            txtSocial.setText(arrSocial[typeSocial]);
        } else {
            lSocial.setVisibility(View.GONE);
        }
        // activities
        if (houseObject.get("activities") != null &&
                typeActs < arrActivities.length) {
            txtActivities.setText(arrActivities[typeActs]);
            isValueFilled = true;
        } else {
            lActivities.setVisibility(View.GONE);
        }
        // eat
        if (houseObject.get("eatTogether") != null &&
                typeEat < arrEatTogether.length) {
            isValueFilled = true;
            txtEat.setText(arrEatTogether[typeEat]);
        } else {
            lEat.setVisibility(View.GONE);
        }
        if (isValueFilled) {
            descLabel.setVisibility(View.VISIBLE);
        } else {
            descLabel.setVisibility(View.GONE);
        }

        // characteristics
        TypedArray typedArray = getResources().obtainTypedArray(R.array.arr_characteristics_ic);
        String[] charsArr = getResources().getStringArray(R.array.arr_characteristics_wrapped);

        // The house stores the indexes of its characteristics; every characteristic in the
        // resource array is drawn, in the accent colour when its index is in this list and light
        // gray otherwise.
        List<Integer> charList = houseObject.getList("characteristics");
        // Zero width with weight 1 makes the cells in a row share its width equally; the same
        // params object is reused for every cell.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        if (charList != null && !charList.isEmpty()) {
            lChars.setVisibility(View.VISIBLE);
            charsLabel.setVisibility(View.VISIBLE);

            // add char views
            for (int i = 0; i < typedArray.length(); i++) {
                @ColorRes int colorRes;
                if (charList.contains(i)) {
                    colorRes = R.color.colorAccent;
                } else {
                    colorRes = R.color.app_light_gray;
                }
                @LayoutRes int resId = R.layout.layout_characteristics;
                View v = getLayoutInflater().inflate(resId, null);
                v.setLayoutParams(params);

                TextView tvTitle = v.findViewById(R.id.tv_title);
                tvTitle.setText(charsArr[i]);
                tvTitle.setTextColor(ResourcesCompat.getColor(getResources(), colorRes, null));
                tvTitle.setGravity(Gravity.CENTER);

                ImageView ivIcon = v.findViewById(R.id.iv_icon);
                Drawable drawable = typedArray.getDrawable(i);
                ivIcon.setImageDrawable(drawable);
                ivIcon.setColorFilter(ResourcesCompat.getColor(getResources(), colorRes, null));

                // Indexes 0 to 4 fill the first row and the rest go to the second; with nine
                // entries the second row gets four cells.
                if (i < 5) {
                    llChars.addView(v);
                } else {
                    llChars1.addView(v);
                }
            }
            // An empty weighted view is appended to the second row, so in the nine-entry case both
            // rows hold five equal cells and the icons line up in columns.
            View dummyView = new View(this);
            dummyView.setLayoutParams(params);
            llChars1.addView(dummyView);
        } else {
            lChars.setVisibility(View.GONE);
            charsLabel.setVisibility(View.GONE);
        }
        // Returns the TypedArray to the system once the icons have been read; it must not be used
        // after this.
        typedArray.recycle();
    }

    /**
     * Checks the fields image0 to image9 in order and keeps the URL of each file that is present,
     * so a house with only image0 and image2 gets a two-page pager. The adapter is attached only
     * after the list is filled.
     */
    private void loadImages() {
        for (int i = 0; houseObject != null && i < 10; i++) {
            ParseFile file = null;
            if (houseObject.get("image" + i) != null) {
                file = houseObject.getParseFile("image" + i);
            }
            if (file != null) {
                WriteLog.Print("file not null " + file.getUrl());
            } else {
                WriteLog.Print("file  null ");
            }
            if (file != null) {
                imgList.add(file.getUrl());
            }

        }
        // now set pager adapter
        setViewPager();
    }

    /**
     * Creates a chat between landlord and tenant of the current match and opens it.
     */
    private void createNewChatRecord() {
        // The new chat links the match's landlord, tenant and house, and its ACL grants read and
        // write access only to those of the two users present on the match.
        ParseObject chat = new ParseObject("Chat");
        // set acl
        ParseACL newAcl = new ParseACL();

        ParseUser user;
        user = RoomieApp.matchObject.getParseUser("landlord");
        if (user != null) {
            chat.put("landlord", user);
            newAcl.setReadAccess(user, true);
            newAcl.setWriteAccess(user, true);
        }
        // get the tenant
        user = RoomieApp.matchObject.getParseUser("tenant");
        if (user != null) {
            chat.put("tenant", user);
            newAcl.setReadAccess(user, true);
            newAcl.setWriteAccess(user, true);
        }

        chat.setACL(newAcl);

        // add reference of house in it
        chat.put("aboutHouse", RoomieApp.matchObject.get("house"));
        // On success the chat is stored on the match before moveToChatDetail, which reads it back
        // from there; saveEventually queues the match save so it is retried when the device is
        // offline.
        chat.saveInBackground(e -> {
            if (e == null) {
                // add it to the match object
                RoomieApp.matchObject.put("chat", chat);
                RoomieApp.matchObject.saveEventually();
                moveToChatDetail(chat);
            } else {
                WriteLog.Print("Save failed " + e.getLocalizedMessage());
                // A failed save leaves the match without a chat, so the next tap tries to create
                // one again.
                showNoInternetAlert();
            }
        });
    }

    private void showNoInternetAlert() {
        AppUtils.showWarningDialog(TenantMatchDetailActivity.this,
                getString(R.string.connection_error),
                getString(R.string.check_connection));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Half a second after this screen returns to the foreground, the shared flag is cleared.
        new Handler().postDelayed(() -> RoomieApp.shouldFinishAllChatActivities = false, 500);
    }

    /**
     * ChatDetailActivity is configured through its static fields, which must be set before
     * startActivity; the landlord becomes the chat partner, and landlordChatObject is read from
     * the match, so for a new chat the match must already hold it.
     */
    private void moveToChatDetail(ParseObject chat) {
        RoomieApp.landlordChatObject = RoomieApp.matchObject.getParseObject("chat");
        Intent intent = new Intent(TenantMatchDetailActivity.this, ChatDetailActivity.class);
        ChatDetailActivity.aboutChat = chat;
        ChatDetailActivity.shownFromLandlord = false;
        if (RoomieApp.matchObject.getParseUser("landlord") != null) {
            ChatDetailActivity.userChattingWith = RoomieApp.matchObject.getParseUser("landlord");
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The super call finishes this activity first. Then, unless it was opened from a
        // notification and only when neither home screen is running, the tenant home screen is
        // started.
        super.onBackPressed();
        Intent intent = getIntent();
        boolean fromNotification;
        fromNotification = intent.getBooleanExtra("fromNotification", false);
        // The extra defaults to false, so a launch without it is treated as not coming from a
        // notification.
        if (!fromNotification) {
            if (!TenantHomeActivity.isActivityRunning && !LandlordHomeActivity.isActivityRunning) {
                // no home screen is running, so open one
                Intent homeIntent = new Intent(TenantMatchDetailActivity.this, TenantHomeActivity.class);
                startActivity(homeIntent);
            }
        }
    }

    // end of activity
}

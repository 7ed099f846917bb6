/*
 * Shows and edits the signed-in Parse user's settings: search distance, push toggles, preferred
 * city, menu access, account status, app language, Facebook linking and account deletion. The
 * distance bar and the switches write straight into ParseUser.getCurrentUser() with put, and those
 * pending changes reach the server through saveEventually in onCheckedChanged and onPause, while a
 * picked city is saved at once. The fragment must be built with newInstance, whose two flags
 * choose the landlord or tenant layout in onCreateView; setData then loads stored values into
 * controls whose listeners are already attached. A GoogleApiClient connected between onStart and
 * onStop feeds the city suggestions and place lookups. Deletion runs as a chain of background
 * callbacks that ends in a log-out.
 */
package nl.taltanor.RoomEasy.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.parse.Parse;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Adapters.CityAutocompleteAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

import org.json.JSONException;

public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Read permissions asked for when the current Parse user is linked to Facebook in
     * doFacebookLogin.
     */
    public static final List<String> mPermissions = new ArrayList<String>() {{
        add("public_profile");
        add("email");
    }};
    public TextView account_status_text;
    private String mParam1;
    private String mParam2;
    SwitchCompat disMatchSwitch;
    SwitchCompat chatSwitch;
    SwitchCompat housesSwitch;
    SwitchCompat profilesSwitch;
    RelativeLayout rlPushHouses;
    RelativeLayout rlPushProfiles;
    SwitchCompat matchSwitch;
    SwitchCompat menuAccessSwitch;
    SeekBar distanceSeekbar;
    int selectedSpinner;
    RelativeLayout layoutAccessMenu;
    public TextView change_language_text;
    public ScrollView scrollView;
    /**
     * Both are read from the arguments in onCreate. isShownFromLandlord picks the landlord layout
     * and preference keys; isShowPremium makes onResume scroll down to the bottom of the delete
     * button.
     */
    public boolean isShowPremium, isShownFromLandlord;
    /**
     * Built once in onCreate and shared by showDialog and hideDialog, which both the Facebook flow
     * and the deletion flow use.
     */
    private ProgressDialog progressDialog;

    /**
     * Search radius in km. setData and the seek bar listener keep it at 2 or more, and it is
     * written to the user as maximumDistance.
     */
    int maxDistance;

    private Button btnDelete;
    private AutoCompleteTextView edtPreferredCity;
    private RelativeLayout topLayout;
    private Button btnFacebook,change_language_btn,upgrade_btn,extend_btn;
    private CallbackManager mCallbackManager;
    TextView txtMaxDistance, txtAccessMenuLabel;
    private TextView account_status_TV;

    private RelativeLayout free_layout,premium_layout;

    /**
     * Built in onCreateView, connected in onStart and disconnected in onStop. Both the suggestion
     * adapter and the place lookup in the click listener use it.
     */
    private GoogleApiClient mGoogleApiClient;
    private CityAutocompleteAdapter mAdapter;

    /**
     * Set once the account has been deleted, so that onPause stops putting the city on that user
     * and saving it.
     */
    private boolean logoutFlag = false;

    // Set up the callback to notify the caller when an item in the auto complete list is selected.
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        // Takes the place ID of the tapped suggestion and asks the Places API for its details. The
        // answer arrives later in mUpdatePlaceDetailsCallback, which writes the location. Picking
        // a suggestion also rewrites the field text, so the text watcher first clears the stored
        // location, and the callback then puts the new one back.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Get the place ID
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();

            Log.i("AutocompleteClick", "Autocomplete item selected: " + item.getPrimaryText(null));

            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            Log.i("AutocompleteClick", "Called getPlaceById to get Place details for " + placeId);

        }
    };


    /**
     * Receives the looked-up place. On failure the buffer is released and nothing is stored.
     * Otherwise the place's coordinates become preferredCityLocation and the field text becomes
     * preferredCityName, and the user is saved at once. The buffer is released on both paths.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = places -> {
                if (!places.getStatus().isSuccess()) {
                    Log.e("error", "Place query did not complete. Error: " +
                            places.getStatus().toString());
                    places.release();
                    return;
                }
                // Get the Place object from the buffer.
        if(ParseUser.getCurrentUser() != null) {
            // getPlaceById was called with a single ID, so the first entry is the chosen place.
            final com.google.android.gms.location.places.Place place = places.get(0);
            //update location

            LatLng latLng = place.getLatLng();
            ParseGeoPoint latLngParsegeopoint = new ParseGeoPoint(latLng.latitude, latLng.longitude);
            ParseUser.getCurrentUser().put("preferredCityLocation", latLngParsegeopoint);
            // The stored name comes from the field text, not from the place object.
            ParseUser.getCurrentUser().put("preferredCityName", edtPreferredCity.getText().toString());
            ParseUser.getCurrentUser().saveInBackground();
        }
                places.release();
            };


    /**
     * Host callback for the plan buttons. The dialog lambdas call it without a null check, so
     * setOnSubscribeListener must run before any plan is tapped.
     */
    private OnSubscribeListener onSubscribeListener;

    public SettingsFragment() {

    }


    /**
     * The way to build this fragment. onCreate reads both flags from this arguments bundle and
     * calls getArguments() without a null check.
     */
    public static SettingsFragment newInstance(boolean isShownFromLandlord, boolean isShowPremium) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShownFromLandlord", isShownFromLandlord);
        args.putBoolean("isShowPremium", isShowPremium);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because getContext() is still null while fields are initialised, before the
        // fragment is attached.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // A flag missing from the bundle reads as false, which gives the tenant view with no
        // premium scroll.
        isShownFromLandlord = getArguments().getBoolean("isShownFromLandlord");
        isShowPremium = getArguments().getBoolean("isShowPremium");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        AppUtils.setupParent(rootView, getActivity());
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        txtMaxDistance = (TextView) rootView.findViewById(R.id.max_distance);
        txtAccessMenuLabel = (TextView) rootView.findViewById(R.id.access_menu_label);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        layoutAccessMenu = (RelativeLayout) rootView.findViewById(R.id.layout_access_menu);
        menuAccessSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_access);

        rlPushHouses = (RelativeLayout) rootView.findViewById(R.id.rl_push_houses);
        rlPushProfiles = (RelativeLayout) rootView.findViewById(R.id.rl_push_profiles);
        housesSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_for_houses);
        profilesSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_for_profiles);
        matchSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_for_match);
        chatSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_for_chat);
        disMatchSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_for_dismatch);
        edtPreferredCity = (AutoCompleteTextView) rootView.findViewById(R.id.preferred_city);
        btnFacebook = (Button) rootView.findViewById(R.id.facebook_btn);
        btnDelete = (Button) rootView.findViewById(R.id.delete_btn);
        account_status_text = (TextView) rootView.findViewById(R.id.account_status_text);
        account_status_TV = (TextView) rootView.findViewById(R.id.account_status_TV);
        change_language_text = (TextView) rootView.findViewById(R.id.change_language_text);
        change_language_btn = (Button) rootView.findViewById(R.id.change_language_btn);
        free_layout = (RelativeLayout) rootView.findViewById(R.id.free_layout);
        premium_layout = (RelativeLayout) rootView.findViewById(R.id.premium_layout);
        upgrade_btn = (Button) rootView.findViewById(R.id.upgrade_btn);
        extend_btn = (Button) rootView.findViewById(R.id.extend_btn);

        // The Facebook button is hidden when nobody is signed in or when the user already has a
        // facebookId; only a visible button gets the click listener.
        final ParseUser currentUser = ParseUser.getCurrentUser();
                if (currentUser == null || currentUser.getString("facebookId") != null)
                    btnFacebook.setVisibility(View.GONE);
                else btnFacebook.setOnClickListener(this);

        RelativeLayout disMatchLayout = (RelativeLayout) rootView.findViewById(R.id.dismatch_switch_layout);

        // A missing isPremium key and a false value both show the free layout. Only true shows the
        // premium layout.
        if(!currentUser.containsKey("isPremium")){
            free_layout.setVisibility(View.VISIBLE);
            account_status_TV.setText(getString(R.string.free));
        }
        else if(!currentUser.getBoolean("isPremium")){
            free_layout.setVisibility(View.VISIBLE);
            account_status_TV.setText(getString(R.string.free));
        }else{
            premium_layout.setVisibility(View.VISIBLE);
            account_status_TV.setText(getString(R.string.premium));
        }

        upgrade_btn.setOnClickListener(this);
        extend_btn.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        change_language_btn.setOnClickListener(this);

        // Both Places APIs are added here, but the client is only connected later, in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Set up the adapter that will retrieve suggestions from the Places Geo Data API that cover
        // the entire world.
        mAdapter = new CityAutocompleteAdapter(getContext(), mGoogleApiClient, Constants.BOUNDS_WORLDWIDE,
                new AutocompleteFilter.Builder()
                        .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                        .build());

        edtPreferredCity.setOnItemClickListener(mAutocompleteClickListener);
        edtPreferredCity.setAdapter(mAdapter);
        // Filled from the stored name before the watcher is added, so opening the page keeps
        // preferredCityLocation.
        edtPreferredCity.setText(AppUtils.getNonNullValue(ParseUser.getCurrentUser(), "preferredCityName"));
        // Any edit clears preferredCityLocation on the local user, so a typed name is not left
        // with the previous city's location. Only a picked suggestion sets a new one, through
        // mUpdatePlaceDetailsCallback.
        edtPreferredCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (currentUser != null)
                    currentUser.remove("preferredCityLocation");
            }
        });
        // Landlord view: hides the top layout and the account status, and the switch controls
        // access to the tenant menu. The tenant view uses the landlord-menu preference instead.
        // Both preferences default to true when they were never stored.
        if (isShownFromLandlord) {
            AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_SETTINGS);
            topLayout.setVisibility(View.GONE);
            if (getActivity() != null) {
                txtAccessMenuLabel.setText(getActivity().getString(R.string.access_tenant_menu));
            }
            boolean accessTenantMenu = RoomieApp.preferences.getBoolean("accessTenantMenu", true);
            if (accessTenantMenu) {
                menuAccessSwitch.setChecked(true);
            } else {
                menuAccessSwitch.setChecked(false);
            }
            hideAccountStatus();

        } else {
            AppUtils.sendAnalyticsAction(Constants.ACTION_TENANT_SETTINGS);
            if (getActivity() != null) {
                txtAccessMenuLabel.setText(getActivity().getString(R.string.access_landlard_menu));
            }
            boolean accessLandlordMenu = RoomieApp.preferences.getBoolean("accessLandlordMenu", true);
            if (accessLandlordMenu) {
                menuAccessSwitch.setChecked(true);
            } else {
                menuAccessSwitch.setChecked(false);
            }

        }

        // The dis-match row is always hidden, but its switch still gets a listener below and would
        // write pushOnNewDisMatch if toggled.
        disMatchLayout.setVisibility(View.GONE);
        // Attached only after the switch has been set from preferences, so loading the stored
        // value does not call back into AppUtils.
        menuAccessSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isShownFromLandlord) {
                AppUtils.setTenantMenuAccess(isChecked);
            } else {
                AppUtils.setLandlordMenuAccess(isChecked);
            }
        });

        // Landlord only
        if (isShownFromLandlord) {
            // Landlords get the new-profiles switch and tenants the new-houses switch. Only the
            // shown one gets a listener, although setData still sets the checked state of both.
            rlPushHouses.setVisibility(View.GONE);
            rlPushProfiles.setVisibility(View.VISIBLE);
            profilesSwitch.setOnCheckedChangeListener(this);
        }
        // Tenant only
        else {
            rlPushHouses.setVisibility(View.VISIBLE);
            rlPushProfiles.setVisibility(View.GONE);
            housesSwitch.setOnCheckedChangeListener(this);
        }
        matchSwitch.setOnCheckedChangeListener(this);
        chatSwitch.setOnCheckedChangeListener(this);
        disMatchSwitch.setOnCheckedChangeListener(this);

        distanceSeekbar = (SeekBar) rootView.findViewById(R.id.distance_seekbar);
        // Range is 0 to 25 km. The listener treats anything below 2 as 2.
        distanceSeekbar.setMax(25);
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps the low end. Progress 1 shows "2 km" and stores 2; progress 10 shows "10
                // km" and stores 10. The value is only put on the local user and is saved by a
                // later saveEventually.
                if (progress >= 2) {
                    txtMaxDistance.setText(progress + " km");
                    maxDistance = progress;
                } else {
                    txtMaxDistance.setText("2 km");
                    maxDistance = 2;
                }
                ParseUser.getCurrentUser().put("maximumDistance", maxDistance);
            }
        };
        distanceSeekbar.setOnSeekBarChangeListener(seekBarListener);

        // Runs last so that every listener above is already attached. Any setProgress or
        // setChecked call in setData that changes a control's state goes through those listeners
        // and writes the same values back to the user.
        setData();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Routes clicks from the five buttons registered in onCreateView. The Facebook button is
     * registered only when it is visible.
     */
    @Override
    public void onClick(View v) {

        if (v == btnFacebook)
            doFacebookLogin();
        else if (v == btnDelete) {
            deleteUser();
        }else if(v == upgrade_btn){
            // The dialog is not cancelable, and choosing a plan hands off to onSubscribeListener
            // without dismissing it, so only the cancel text closes it. The plan buttons get their
            // price strings appended to the label.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View dialogView = inflater.inflate(R.layout.layout_premium_selection, null);
            Button week_btn = (Button)dialogView.findViewById(R.id.one_week);
            Button month_btn = (Button)dialogView.findViewById(R.id.one_month);
            Button three_month_btn = (Button)dialogView.findViewById(R.id.three_month);
            TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.show();
            week_btn.setText(getString(R.string.buy_one_week_subscription) + " " + getString(R.string.one_week_price));
            month_btn.setText(getString(R.string.buy_one_month_subscription) + " " + getString(R.string.one_month_price));
            three_month_btn.setText(getString(R.string.buy_three_month_subscription) + " " + getString(R.string.three_month_price));
            week_btn.setOnClickListener(view -> onSubscribeListener.onSubscribe(OnSubscribeListener.Type.ONE_WEEK));
            month_btn.setOnClickListener(view -> onSubscribeListener.onSubscribe(OnSubscribeListener.Type.ONE_MONTH));
            three_month_btn.setOnClickListener(view -> onSubscribeListener.onSubscribe(OnSubscribeListener.Type.THREE_MONTH));
            cancel.setOnClickListener(view -> {
                alertDialog.dismiss();
            });
        }else if(v == extend_btn){
            // Same plan dialog as for upgrade, but the buttons keep the labels from the layout and
            // get no price text.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View dialogView = inflater.inflate(R.layout.layout_premium_selection, null);
            Button week_btn = (Button)dialogView.findViewById(R.id.one_week);
            Button month_btn = (Button)dialogView.findViewById(R.id.one_month);
            Button three_month_btn = (Button)dialogView.findViewById(R.id.three_month);
            TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.show();
            week_btn.setOnClickListener(view -> onSubscribeListener.onSubscribe(OnSubscribeListener.Type.ONE_WEEK));
            month_btn.setOnClickListener(view -> onSubscribeListener.onSubscribe(OnSubscribeListener.Type.ONE_MONTH));
            three_month_btn.setOnClickListener(view -> onSubscribeListener.onSubscribe(OnSubscribeListener.Type.THREE_MONTH));
            cancel.setOnClickListener(view -> {
                alertDialog.dismiss();
            });
        }
        else if(v == change_language_btn){
            // Each language button asks for confirmation first. On yes, it stores the language
            // key, applies it with AppUtils.setLanguage and starts the app's launch intent with
            // CLEAR_TOP and NEW_TASK. Any exception on that path, for example a null launch
            // intent, is only printed.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View dialogView = inflater.inflate(R.layout.layout_language_selection, null);
            Button btn_english_language = (Button)dialogView.findViewById(R.id.btn_english_language);
            Button btn_turkish_language = (Button)dialogView.findViewById(R.id.btn_turkish_language);
            Button btn_dutch_language = (Button)dialogView.findViewById(R.id.btn_dutch_language);
            Button btn_german_language = (Button)dialogView.findViewById(R.id.btn_german_language);
            Button btn_spanish_language = (Button)dialogView.findViewById(R.id.btn_spanish_language);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setView(dialogView);
            dialogBuilder.show();
            btn_english_language.setOnClickListener(view -> new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.change_language_title))
                    .setContentText(getString(R.string.change_language_text))
                    .setConfirmText(getString(R.string.yes_continue))
                    .setCancelText(getString(R.string.nope_sorry))
                    .setConfirmClickListener(sDialog -> {
                        sDialog.dismissWithAnimation();
                        try{
                            RoomieApp.getInstance().setAppLanguageKey("en");
                            AppUtils.setLanguage(getContext());
                            Intent i = Parse.getApplicationContext().getPackageManager().getLaunchIntentForPackage(Parse.getApplicationContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    })
                    .show());
            btn_turkish_language.setOnClickListener(view -> new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.change_language_title))
                    .setContentText(getString(R.string.change_language_text))
                    .setConfirmText(getString(R.string.yes_continue))
                    .setCancelText(getString(R.string.nope_sorry))
                    .setConfirmClickListener(sDialog -> {
                        sDialog.dismissWithAnimation();
                        try{
                            RoomieApp.getInstance().setAppLanguageKey("tr");
                            AppUtils.setLanguage(getContext());
                            Intent i = Parse.getApplicationContext().getPackageManager().getLaunchIntentForPackage(Parse.getApplicationContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    })
                    .show());
            btn_dutch_language.setOnClickListener(view ->  new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.change_language_title))
                    .setContentText(getString(R.string.change_language_text))
                    .setConfirmText(getString(R.string.yes_continue))
                    .setCancelText(getString(R.string.nope_sorry))
                    .setConfirmClickListener(sDialog -> {
                        sDialog.dismissWithAnimation();
                        try{
                            RoomieApp.getInstance().setAppLanguageKey("nl");
                            AppUtils.setLanguage(getContext());
                            Intent i = Parse.getApplicationContext().getPackageManager().getLaunchIntentForPackage(Parse.getApplicationContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    })
                    .show());
            btn_german_language.setOnClickListener(view ->  new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.change_language_title))
                    .setContentText(getString(R.string.change_language_text))
                    .setConfirmText(getString(R.string.yes_continue))
                    .setCancelText(getString(R.string.nope_sorry))
                    .setConfirmClickListener(sDialog -> {
                        sDialog.dismissWithAnimation();
                        try{
                            RoomieApp.getInstance().setAppLanguageKey("de");
                            AppUtils.setLanguage(getContext());
                            Intent i = Parse.getApplicationContext().getPackageManager().getLaunchIntentForPackage(Parse.getApplicationContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    })
                    .show());
            btn_spanish_language.setOnClickListener(view -> new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.change_language_title))
                    .setContentText(getString(R.string.change_language_text))
                    .setConfirmText(getString(R.string.yes_continue))
                    .setCancelText(getString(R.string.nope_sorry))
                    .setConfirmClickListener(sDialog -> {
                        sDialog.dismissWithAnimation();
                         try{
                            RoomieApp.getInstance().setAppLanguageKey("es");
                             AppUtils.setLanguage(getContext());
                            Intent i = Parse.getApplicationContext().getPackageManager().getLaunchIntentForPackage(Parse.getApplicationContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    })
                    .show());
        }

    }

    /**
     * Creates a new CallbackManager, registers the LoginManager callback on it, then starts
     * linking the current Parse user to Facebook. A successful login hides the button and loads
     * the profile through getUserDetailsFromFB. A login error shows its message in a toast.
     */
    private void doFacebookLogin() {
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("Success", "Login");
                        btnFacebook.setVisibility(View.GONE);
                        getUserDetailsFromFB(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // This fragment is passed so that the login result comes back through onActivityResult,
        // which feeds it to ParseFacebookUtils and to mCallbackManager. A toast appears only when
        // the user is still not linked afterwards and an exception was given.
        ParseFacebookUtils.linkWithReadPermissionsInBackground(ParseUser.getCurrentUser(), this, mPermissions, e -> {
            if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
                Log.d("FacebookDialogFragment", "done: ok");
            } else {
                if (e != null) {
                    Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }






    /**
     * First step of account deletion. It finds Chat rows where the user is either the tenant or
     * the landlord, deletes them, then calls deleteAllMatches. The chain moves on even if the
     * query fails, and deleteError is not looked at.
     */
    private void deleteAllChats() {

        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Chat");
        query.whereEqualTo("tenant", ParseUser.getCurrentUser());
        queries.add(query);
        query = ParseQuery.getQuery("Chat");
        query.whereEqualTo("landlord", ParseUser.getCurrentUser());

        queries.add(query);

        // ParseQuery.or merges the two queries, so a row matches when either role equals the user.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);

        mainQuery.findInBackground((list, e) -> {
            if (e == null) {
                ParseObject.deleteAllInBackground(list, deleteError -> deleteAllMatches());
            } else {
                deleteAllMatches();
            }
        });
    }

    /**
     * Second step, same pattern for Match rows. It continues to deleteAllHouses on both the error
     * and the success path.
     */
    private void deleteAllMatches() {


        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Match");
        query.whereEqualTo("tenant", ParseUser.getCurrentUser());
        queries.add(query);
        query = ParseQuery.getQuery("Match");
        query.whereEqualTo("landlord", ParseUser.getCurrentUser());

        queries.add(query);

        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);

        mainQuery.findInBackground((list, e) -> {
            if (e == null) {
                ParseObject.deleteAllInBackground(list, deleteError -> deleteAllHouses());
            } else {
                deleteAllHouses();
            }
        });
    }

    /**
     * Third step: deletes House rows whose landlord is the user, then goes on to delete the user
     * itself on either path.
     */
    private void deleteAllHouses() {
        ParseQuery.getQuery("House").whereEqualTo("landlord", ParseUser.getCurrentUser()).findInBackground((list, e) -> {
            if (e == null) {
                ParseObject.deleteAllInBackground(list, deleteError -> deleteUserAndLogOut());
            } else {
                deleteUserAndLogOut();
            }
        });
    }

    /**
     * The log-out below runs only when the user delete succeeds. On error the progress dialog is
     * hidden and the error shown, and the screen stays.
     */
    private void deleteUserAndLogOut() {
        ParseUser.getCurrentUser().deleteInBackground(e -> {
            if (e == null) {
                if (getActivity() != null) {
                    hideDialog();
                    // Set before the activity finishes, so that this fragment's onPause skips
                    // putting the city on the deleted user.
                    logoutFlag = true;
                    RoomieApp.hasUserLoggedOut = true;
                    RoomieApp.getInstance().setHomePage(null);
                    // commit writes the flag synchronously, so it is stored before the splash
                    // activity starts.
                    RoomieApp.editor.putBoolean("isLoggedIn", false);
                    RoomieApp.editor.commit();
                    LoginManager.getInstance().logOut();


                    Intent intent = new Intent(getActivity(), SplashActivity.class);
                    startActivity(intent);
                    getActivity().finish();

                }
                // Runs even when the fragment is no longer attached. In that case the Parse
                // session ends, but the screen does not change.
                ParseUser.logOut();
            } else {
                hideDialog();
                Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks for confirmation. On yes, the progress dialog stays up through the whole chain (chats,
     * then matches, then houses, then the user) until deleteUserAndLogOut hides it.
     */
    private void deleteUser() {

        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Delete User")
                .setContentText("Are you sure you want to delete this account?")
                .setConfirmText(getString(R.string.yes_continue))
                .setCancelText(getString(R.string.nope_sorry))
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismissWithAnimation();
                    showDialog();
                    deleteAllChats();

                })
                .show();
    }

    /**
     * Hides the free and premium views that onCreateView made visible. It is used only for the
     * landlord view.
     */
    private void hideAccountStatus() {
        account_status_text.setVisibility(View.GONE);
        account_status_TV.setVisibility(View.GONE);
        free_layout.setVisibility(View.GONE);
        premium_layout.setVisibility(View.GONE);
    }


    /**
     * The same result goes to both receivers. ParseFacebookUtils completes the link started in
     * doFacebookLogin, and the CallbackManager fires the LoginManager callback that loads the
     * profile details.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        // mCallbackManager is assigned only in doFacebookLogin, so a recreated fragment has none.
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The isShowing checks make a repeated show or hide a no-op, since the deletion and Facebook
     * flows share one dialog.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Requests /me from the Graph API with the listed fields while the progress dialog shows. If
     * the user has no profileImage0, or its file name contains "placeholder", the large Facebook
     * picture goes to ProfilePhotoAsync, which saves it and hides the dialog. Otherwise the dialog
     * is hidden and the linked toast is shown.
     */
    private void getUserDetailsFromFB(AccessToken accessToken) {
        showDialog();

        Bundle parameters = new Bundle();
        parameters.putString("fields", "email,name,gender,first_name,last_name,picture.type(large),birthday");

        new GraphRequest(
                accessToken,
                "/me",
                parameters,
                HttpMethod.GET,
                response -> {
                    try {
                        ParseUser mParseUser = ParseUser.getCurrentUser();
                        // Failures here, such as a missing email field, are only printed, and the
                        // picture step still runs. If the id is present but the email is not,
                        // facebookId has already been put.
                        try {
                            mParseUser.put("facebookId", response.getJSONObject().getString("id"));
                            mParseUser.put("facebookEmail", response.getJSONObject().getString("email"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mParseUser.getParseFile("profileImage0") == null || mParseUser.getParseFile("profileImage0").getName().contains("placeholder")) {
                            // Built from the graph base URL string resource plus the id, asking
                            // for a picture of 900 by 900.
                            String imgPath = getString(R.string.facebook_graph_url) + response.getJSONObject().getString("id") + "/picture?width=900&height=900";
                            WriteLog.Print("picture url is " + imgPath);
                            new ProfilePhotoAsync(imgPath).execute();
                        } else {
                            // Nothing is saved in this branch. The put Facebook fields go up with
                            // the next saveEventually, for example the one in onPause.
                            hideDialog();
                            Toast.makeText(getContext(), R.string.facebook_account_linked, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideDialog();
                    }

                }
        ).executeAsync();
    }

    /**
     * Nothing waits for the connection. The adapter and getPlaceById use the client directly.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and a connection to Google APIs
        // could not be established.

        Log.e("googleapis", "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());

    }


    /**
     * When opened to show premium, waits 200 ms before scrolling, because btnDelete's getBottom()
     * is 0 until the layout has placed it. The flag is checked again when the delayed task runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isShowPremium) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowPremium)
                        scrollView.scrollTo(0, btnDelete.getBottom());
                }
            }, 200);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connected on every start. The autocomplete adapter and getPlaceById both need a
        // connected client.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnected before super.onStop, pairing with the connect in onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    // Downloads an image, returns null on failure
    public static Bitmap DownloadImageBitmap(String url) {
        // Network I/O runs on the calling thread, so here it is called only from
        // ProfilePhotoAsync.doInBackground. Null is returned both on IOException and when
        // BitmapFactory cannot decode the stream.
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e("IMAGE", "Error getting bitmap", e);
        }
        return bm;
    }

    /**
     * Downloads the Facebook picture off the main thread. Back on the main thread, it compresses
     * the picture and uploads it as profileImage0. Every path ends in hideDialog, closing the
     * dialog opened in getUserDetailsFromFB.
     */
    class ProfilePhotoAsync extends AsyncTask<String, String, String> {

        String url;
        public Bitmap bitmap;

        public ProfilePhotoAsync(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... strings) {
            WriteLog.Print("inside do in background " + url);
            // The bitmap is kept in a field because the task's String result is unused.
            bitmap = DownloadImageBitmap(url);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            WriteLog.Print("inside onPostExecute ");
            if (bitmap == null) {
                hideDialog();
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The JPEG bytes at quality 100 become the content of the uploaded file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bitmapdata = stream.toByteArray();
            // Whitespace is stripped from the username for the file name, so "ab cd" gives
            // "abcd_thumb.jpg".
            String trimmedUsername = ParseUser.getCurrentUser().getUsername().replaceAll("\\s+", "");
            final ParseFile imageFile = new ParseFile(trimmedUsername + "_thumb.jpg", bitmapdata);
            imageFile.saveInBackground((SaveCallback) e -> {
                if (e == null) {
                    // The image is put on the user only after the file upload succeeds. The user
                    // is then saved, which also sends the Facebook fields put in
                    // getUserDetailsFromFB.
                    ParseUser.getCurrentUser().put("profileImage0", imageFile);
                    ParseUser.getCurrentUser().saveInBackground(saveException -> {
                        hideDialog();
                        if (saveException == null)
                            Toast.makeText(getContext(), R.string.facebook_account_linked, Toast.LENGTH_LONG).show();
                        else {
                            String tempMessage = saveException.getLocalizedMessage();
                            // A toast appears only when some message text exists. The localized
                            // message is tried first, then the plain one.
                            if (tempMessage == null)
                                tempMessage = saveException.getMessage();
                            if (tempMessage != null)
                                Toast.makeText(getContext(), saveException.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    hideDialog();
                    String tempMessage = e.getLocalizedMessage();
                    if (tempMessage == null)
                        tempMessage = e.getMessage();
                    if (tempMessage != null)
                        Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            });
        }

    }

    /**
     * Copies stored values into the controls. maximumDistance is parsed from its string form and
     * truncated, so 7.9 becomes 7, and a missing value or one below 2 becomes 2. setProgress
     * clamps to the bar maximum: a stored 40 shows position 25, and the listener then puts 25 on
     * the user.
     */
    private void setData() {
        WriteLog.Print("max distance is " + ParseUser.getCurrentUser().get("maximumDistance"));
        if (ParseUser.getCurrentUser().get("maximumDistance") != null) {
            maxDistance = (int) Float.parseFloat(ParseUser.getCurrentUser().get("maximumDistance").toString());
        }
        if (maxDistance < 2) {
            maxDistance = 2;
        }
        // Shown without the unit. The seek bar listener replaces it with the "km" text whenever
        // setProgress changes the position.
        txtMaxDistance.setText(String.valueOf(maxDistance));
        distanceSeekbar.setProgress(maxDistance);
        // The houses and profiles switches default to on when their key is missing. The match and
        // chat switches keep the layout's state in that case.
        if (ParseUser.getCurrentUser().get("pushOnNewHouses") != null) {
            housesSwitch.setChecked(ParseUser.getCurrentUser().getBoolean("pushOnNewHouses"));
        } else {
            housesSwitch.setChecked(true);
        }
        if (ParseUser.getCurrentUser().get("pushOnNewProfiles") != null) {
            profilesSwitch.setChecked(ParseUser.getCurrentUser().getBoolean("pushOnNewProfiles"));
        } else {
            profilesSwitch.setChecked(true);
        }
        if (ParseUser.getCurrentUser().get("pushOnNewMatch") != null) {
            matchSwitch.setChecked(ParseUser.getCurrentUser().getBoolean("pushOnNewMatch"));
        }
        if (ParseUser.getCurrentUser().get("pushOnNewChat") != null) {
            chatSwitch.setChecked(ParseUser.getCurrentUser().getBoolean("pushOnNewChat"));
        }
    }

    @Override
    public void onPause() {
        // Skipped after account deletion or a log-out. Otherwise the field text is queued for save
        // every time the screen is left.
        if (!logoutFlag && ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().put("preferredCityName", edtPreferredCity.getText().toString());
            ParseUser.getCurrentUser().saveEventually();
        }
        super.onPause();
    }


    /**
     * Maps each switch to its push key. Any other switch goes to pushOnNewDisMatch, and
     * disMatchSwitch is the only other one registered with this listener. After the put, the user
     * is queued for saving and refetched in the background.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton == matchSwitch) {
            if (ParseUser.getCurrentUser() != null)
                ParseUser.getCurrentUser().put("pushOnNewMatch", isChecked);
        } else if (compoundButton == profilesSwitch) {
            if (ParseUser.getCurrentUser() != null)
                ParseUser.getCurrentUser().put("pushOnNewProfiles", isChecked);
        } else if (compoundButton == housesSwitch) {
            if (ParseUser.getCurrentUser() != null)
                ParseUser.getCurrentUser().put("pushOnNewHouses", isChecked);
        } else if (compoundButton == chatSwitch) {
            if (ParseUser.getCurrentUser() != null)
                ParseUser.getCurrentUser().put("pushOnNewChat", isChecked);
        } else {
            if (ParseUser.getCurrentUser() != null)
                ParseUser.getCurrentUser().put("pushOnNewDisMatch", isChecked);
        }
        ParseUser.getCurrentUser().saveEventually();
        ParseUser.getCurrentUser().fetchInBackground();
    }

    /**
     * Returns false before onCreateView has bound the field, so an unbound fragment counts as not
     * empty.
     */
    public boolean isPreferredCityEmpty() {
        if (edtPreferredCity != null)
            return edtPreferredCity.getText().toString().isEmpty();
        return false;
    }

    /**
     * Receives the plan length chosen in the upgrade or extend dialog.
     */
    public interface OnSubscribeListener {

        enum Type{
            ONE_WEEK,
            ONE_MONTH,
            THREE_MONTH
        }

        void onSubscribe(Type type);

    }

    public OnSubscribeListener getOnSubscribeListener() {
        return onSubscribeListener;
    }

    public void setOnSubscribeListener(OnSubscribeListener onSubscribeListener) {
        this.onSubscribeListener = onSubscribeListener;
    }
}

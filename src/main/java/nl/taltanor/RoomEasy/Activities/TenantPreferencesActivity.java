/*
 * Lets a tenant set a preferred city and a maximum search distance on the Parse user, then moves
 * on to the next screen. City suggestions come from CityAutocompleteAdapter through a Places
 * GoogleApiClient that is connected in onStart and disconnected in onStop. Choosing a suggestion
 * looks the place up by id and stores its coordinates as preferredCityLocation, and any typing
 * removes that location again. The seek bar saves maximumDistance on each change. Confirm and back
 * both run validateFieldsAndProceed, which needs non-empty city text, saves the name, and opens
 * TenantHomeActivity when an occupation is set or TagsActivity otherwise.
 */
package nl.taltanor.RoomEasy.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import nl.taltanor.RoomEasy.Adapters.CityAutocompleteAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * Tenant preferences screen: preferred city and maximum distance
 */
public class TenantPreferencesActivity extends AppCompatActivity  implements View.OnClickListener ,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{

  SeekBar distanceSeekbar;
  TextView txtMaxDistance;
  Button btnConfirm;
  boolean isPermissionGranted;
  /**
   * Distance in km as last stored or chosen on the seek bar.
   */
  int maxDistance;
  private AutoCompleteTextView edtPreferredCity;
  private CityAutocompleteAdapter mAdapter;
  private GoogleApiClient mGoogleApiClient;
  /**
   * Static, so it holds the manager of the most recently created instance.
   */
  static FragmentManager fragmentManager;
  private static final String TAG = "TPreference";
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      AppUtils.setLanguage(this);
    // A restored instance is finished, but the rest of onCreate still runs.
    if (savedInstanceState != null) {
      finish();
    }
    // Storage permission is requested at start. A denial only updates isPermissionGranted.
    isStoragePermissionGranted();
    setContentView(R.layout.activity_tenant_preferences);

    fragmentManager = getSupportFragmentManager();
    initializeViews();
  }

    private void initializeViews() {
        AppUtils.setupParent(findViewById(android.R.id.content),this);
        txtMaxDistance =  (TextView)findViewById(R.id.max_distance);
        edtPreferredCity =  (AutoCompleteTextView)findViewById(R.id.preferred_city);

        // Client for the Places APIs, connected in onStart and disconnected in onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Register a listener that receives callbacks when a suggestion has been selected
        mAdapter = new CityAutocompleteAdapter( this, mGoogleApiClient, Constants.BOUNDS_WORLDWIDE, new AutocompleteFilter.Builder().
                setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build());
        // Choosing a suggestion starts the place-details lookup that stores the city's
        // coordinates.
        edtPreferredCity.setOnItemClickListener(mAutocompleteClickListener);
        edtPreferredCity.setAdapter(mAdapter);
        edtPreferredCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit removes the location locally, without saving, so a typed name is not paired
            // with an older city's coordinates. Only the place-details callback sets it again.
            @Override
            public void afterTextChanged(Editable s) {
                if (ParseUser.getCurrentUser() != null)
                ParseUser.getCurrentUser().remove("preferredCityLocation");
            }
        });
    distanceSeekbar = (SeekBar)findViewById(R.id.distance_seekbar);
    // The bar runs from 0 to 25 km.
    distanceSeekbar.setMax(25);
    if (ParseUser.getCurrentUser() !=null)
    {
      // A stored distance above 0 is shown on the bar. Otherwise the label and bar show 5 km, but
      // maxDistance keeps the stored value. These setProgress calls run before the listener is
      // attached, so loading saves nothing.
      if (ParseUser.getCurrentUser().getInt("maximumDistance") > 0)
      {
        txtMaxDistance.setText(ParseUser.getCurrentUser().getInt("maximumDistance")+" km");
        maxDistance =  ParseUser.getCurrentUser().getInt("maximumDistance");
        distanceSeekbar.setProgress(maxDistance);
      }
      else {
        txtMaxDistance.setText("5 km");
        maxDistance =  ParseUser.getCurrentUser().getInt("maximumDistance");
        distanceSeekbar.setProgress(5);
      }
    }
    distanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values below 2 are clamped: a position of 0 or 1 stores and shows 2 km while the bar
        // stays where it is.
        if (progress < 2)
        {
          txtMaxDistance.setText("2 km");
          maxDistance = 2;

        }
        else {
          txtMaxDistance.setText(progress+" km");
          maxDistance = progress;
        }
        // Each change is saved, including every step during a drag.
        ParseUser.getCurrentUser().put("maximumDistance",maxDistance);
        ParseUser.getCurrentUser().saveEventually();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
        btnConfirm = (Button)findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
  }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm)
            validateFieldsAndProceed();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant is only logged, and only a denial changes the flag.
        if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED)
        {
            Log.v("TPreference","Permission---: "+permissions[0]+"was "+grantResults[0]);
        }
        else {
            isPermissionGranted = false;
        }
    }

    public void refreshUser()
    {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null)
            user.fetchInBackground();
    }

    public  boolean isStoragePermissionGranted() {
        // Runtime permission applies from API 23. Request code 1 comes back in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TPreference","Permission is granted");
                isPermissionGranted = true;
                return true;
            } else {

                Log.v("TPreference","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TPreference","Permission is granted");
            isPermissionGranted = true;
            return true;
        }
    }

    /**
     * Mehtod for validation fields
     */
    private void validateFieldsAndProceed()
    {
        // Only emptiness is checked. Free text that matches no suggestion is accepted, and
        // preferredCityLocation may then be absent.
        if (edtPreferredCity.getText().toString().isEmpty())
           showValidationToast(R.string.enter_city);

        else
        {
            ParseUser.getCurrentUser().put("preferredCityName",edtPreferredCity.getText().toString());
            ParseUser.getCurrentUser().saveEventually();
            try {
                refreshUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-empty occupation sends the tenant home. Otherwise they go on to the tags
            // screen.
            if (ParseUser.getCurrentUser().getString("occupation")!=null && !ParseUser.getCurrentUser().getString("occupation").isEmpty())
            {
                startActivity(new Intent(this,TenantHomeActivity.class));
            }
            else {
                startActivity(new Intent(this, TagsActivity.class));
            }
            // Finishing removes this screen, so back from the next screen does not return here.
            finish();
        }
    }

    private void showValidationToast(int textId)
    {
        Toast.makeText(this, getString(textId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back cannot leave without a city: with empty text it only shows the toast and stays.
        validateFieldsAndProceed();
    }

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API
     * to retrieve more details about the place.
     *
     * @see GeoDataApi#getPlaceById(GoogleApiClient, String...)
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item at the clicked position in the adapter's suggestion list.
            final AutocompletePrediction item = mAdapter.getItem(position);
            // Get the place ID of the selected item.
            final String placeId = item.getPlaceId();
            /*
                 Issue a request to the Places Geo Data API to retrieve a Place object with the
                 specified place ID.
             */
            Log.i("AutocompleteClick", "Autocomplete item selected: " + item.getPrimaryText(null));
            // The lookup is asynchronous, and its result arrives in mUpdatePlaceDetailsCallback.
            Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId)
                    .setResultCallback(mUpdatePlaceDetailsCallback);

            Log.i("AutocompleteClick", "Called getPlaceById to get Place details for " + placeId);


        }


    };
    /**
     * Callback for results from a Places Geo Data API query that stores the first place result
     * as the user's preferred city.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed lookup releases the buffer and saves nothing, so preferredCityLocation
            // stays cleared.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e("error", "Place query did not complete. Error: " +  places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            if (ParseUser.getCurrentUser()!=null)
            {
                // The first place's coordinates are stored together with the current text as the
                // city name.
                LatLng selectedLatLng = places.get(0).getLatLng();
                ParseGeoPoint selectedCity = new ParseGeoPoint(selectedLatLng.latitude,selectedLatLng.longitude);
                ParseUser.getCurrentUser().put("preferredCityLocation",selectedCity);
                ParseUser.getCurrentUser().put("preferredCityName",edtPreferredCity.getText().toString());
                ParseUser.getCurrentUser().saveInBackground();
            }
            // The buffer is released on both the success and the failure path.
            places.release();
        }
    };


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("googleapis", "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

  @Override
  public void onStart() {
    super.onStart();
    // Suggestions and place lookups both use this client, so they work only while it is connected
    // between onStart and onStop.
    mGoogleApiClient.connect();
  }

  @Override
  public void onStop() {
    mGoogleApiClient.disconnect();
    super.onStop();
  }
}

/*
 * Collects the first page of a new house listing: address, a city picked with place autocomplete,
 * four radio groups of house traits, characteristic checkboxes, availability switches, surface
 * area, housemates, rent period, start date and a row of photos. Values are written into one Parse
 * object of class House, either as controls change or just before leaving. Photos come from the
 * camera or the gallery, are scaled so the longer side is 1200 px, saved as JPEG files in a temp
 * folder on external storage and tracked in a TreeMap of TagObject keyed by tag. Pressing Next
 * checks address, city and photos and geocodes "address,city" in a background task. Only when a
 * location is found does it validate the radio groups, fill the remaining fields and pass the
 * object and photo files to AddHouseStep2Activity through static RoomieApp fields.
 */
package nl.taltanor.RoomEasy.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import nl.taltanor.RoomEasy.Adapters.CityAutocompleteAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.Models.ArrayObject;
import nl.taltanor.RoomEasy.Models.TagObject;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.BitmapUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, seek bar, spinner and Google API connection listener for its own views, so
 * each callback below tells its sources apart by view identity or id.
 */
public class AddHouseActivity extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "AddHouseActivity";
    private Button btnCancel;
    private Button btnNext;
    private EditText edtDescription;
    private ImageView addImage;
    private TextView txtArea;
    /**
     * Static so the static DatePickerFragment can write the chosen date back; it refers to the
     * view of the most recently created instance.
     */
    private static TextView txtAvailable;
    /**
     * Start date saved as availableFromDate; set to the current moment by setCurrentDate and
     * replaced by each date picked in DatePickerFragment.
     */
    private static Date selectedDate;
    private TextView txtHouseMates;
    private TextView txtRentPeriod;
    private ProgressDialog progressDialog;
    private EditText edtAddress;
    private RadioGroup rgComposition, rgSocial, rgActivities, rgEat;
    private LinearLayout llChars, llChars1;
    /**
     * Indices 0–8 of the checked characteristic boxes, in the order they were checked; stored
     * as-is under characteristics.
     */
    private LinkedList<Integer> boxesChecked;
    private AutoCompleteTextView edtCity;
    /**
     * Gate for showChooserDialog; set to true by isStoragePermissionGranted,
     * onRequestPermissionsResult or onResume once write access to external storage is granted, and
     * never set back to false.
     */
    private boolean isPermissionGranted;
    /**
     * Holds the camera picture between decoding, rotation and the background scale-down.
     */
    private Bitmap imageBitmap = null;
    /**
     * Request code for the gallery picker; onActivityResult tells it apart from
     * REQUEST_IMAGE_CAPTURE.
     */
    private int PICK_IMAGE_REQUEST = 3;
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * Carries the file list handed to step 2; its tag and isEdit are set when an existing photo is
     * tapped.
     */
    private ArrayObject imgInfoObj = new ArrayObject();

    private SwitchCompat switchForMen, switchForWomen, switchForStudents, switchForStarters;

    /**
     * Subfolder of external storage for the JPEGs written by convertImgToFile; it is deleted with
     * its contents in onDestroy.
     */
    private static final String folder_main = "TempCacheFolder";

    private RelativeLayout rentPeriodLayout,
            availableDateLayout, surfaceAreaLayout, housematesLayout, houseTypeLayout;

    /**
     * Horizontal photo row: one cell per image followed by addImage, which reorderViews keeps as
     * the last child.
     */
    private LinearLayout linearLayout;

    /**
     * fragmentManager and context are static so the static showDatePickerDialog and
     * DatePickerFragment can reach them.
     */
    private static FragmentManager fragmentManager;
    private static Spinner spinnerRentPeriod;
    private Spinner spinnerHousemates;
    private SeekBar seekbarSurfaceArea;

    private static Context context;
    /**
     * Collects every form value; handed to the next step through RoomieApp.houseObject.
     */
    private ParseObject houseObject;
    /**
     * Photo entries keyed by view tag; because this is a TreeMap, iteration runs in ascending tag
     * order, which is the order in which photos were added.
     */
    private Map<Integer, TagObject> tagObjects = new TreeMap<Integer, TagObject>();

    private String[] arrayPeriods;
    private String[] arrayArea;
    private String[] arrayHouseType;
    private String[] arrayNoOfRooms;
    private String[] arrayHousemates;
    /**
     * Index of the chosen rent period spinner entry, saved as rentPeriod.
     */
    private int periodPosition = 0;
    /**
     * Number of photos in the row, and the tag the next new photo gets.
     */
    private int count;

    /**
     * The photo entry being replaced, or the one most recently added; convertImgToFile reads its
     * isEdit to choose between replacing a photo and appending one.
     */
    private TagObject tagObj;

    private GoogleApiClient mGoogleApiClient;
    private CityAutocompleteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance finishes itself instead of restoring the form; finish() does not
        // return, so the setup below still runs for it.
        if (savedInstanceState != null) {
            finish();
        }
        AppUtils.setLanguage(this);
        setContentView(R.layout.activity_add_house);

        AppUtils.setupParent(findViewById(android.R.id.content), this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        context = this;

        // isNewUser is only forwarded to AddHouseStep2Activity.
        if (getIntent().getExtras() != null)
            isNewUser = getIntent().getExtras().getBoolean("isNewUser");

        if (houseObject == null)
            houseObject = new ParseObject("House");

        arrayArea = getResources().getStringArray(R.array.arr_area);
        arrayHouseType = getResources().getStringArray(R.array.arr_house_type);
        arrayNoOfRooms = getResources().getStringArray(R.array.arr_no_rooms);
        arrayHousemates = getResources()
                .getStringArray(R.array.arr_housemates);
        arrayPeriods = getResources().getStringArray(R.array.arr_periods);

        // These defaults are stored up front because the switch and seek bar listeners only write
        // when a value changes.
        houseObject.put("availableForMen", true);
        houseObject.put("availableForWomen", true);
        houseObject.put("availableForStudents", true);
        houseObject.put("availableForStarters", true);
        houseObject.put("surfaceArea", 1);

        fragmentManager = getSupportFragmentManager();
        seekbarSurfaceArea = (SeekBar) findViewById(R.id.seekbar_surfacearea);
        // Progress is set before the listener is attached, so onProgressChanged does not store it;
        // the matching surfaceArea of 1 is put above. With a max of 76, positions 1–75 are exact
        // square metres and 76 stands for 75+.
        seekbarSurfaceArea.setProgress(1);
        seekbarSurfaceArea.setMax(76);
        seekbarSurfaceArea.setOnSeekBarChangeListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnNext = (Button) findViewById(R.id.btn_next);

        housematesLayout = (RelativeLayout) findViewById(R.id.no_of_housemates_layout);

        btnCancel.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        housematesLayout.setOnClickListener(this);

        linearLayout = (LinearLayout) findViewById(R.id.grid_layout);

        availableDateLayout = (RelativeLayout) findViewById(R.id.available_date_layout);
        rentPeriodLayout = (RelativeLayout) findViewById(R.id.rent_period_layout);
        surfaceAreaLayout = (RelativeLayout) findViewById(R.id.surface_area_layout);
        houseTypeLayout = (RelativeLayout) findViewById(R.id.house_type_layout);

        rgComposition = (RadioGroup) findViewById(R.id.rg_composition);
        rgSocial = (RadioGroup) findViewById(R.id.rg_social);
        rgActivities = (RadioGroup) findViewById(R.id.rg_activities);
        rgEat = (RadioGroup) findViewById(R.id.rg_eat_together);

        // Needs the four groups found above; it fills each one with one button per resource
        // option.
        setUpRadioGroups();

        llChars = (LinearLayout) findViewById(R.id.ll_chars);
        llChars1 = (LinearLayout) findViewById(R.id.ll_chars1);

        edtDescription = (EditText) findViewById(R.id.description_field);

        // While a finger is down, the scrolling ancestors may not intercept the touch, so the
        // multi-line description scrolls its own text; ACTION_UP hands interception back.
        // Returning false keeps the normal EditText handling.
        edtDescription.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.description_field) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            return false;
        });

        setUpCheckBoxes();

        rentPeriodLayout.setOnClickListener(this);
        availableDateLayout.setOnClickListener(this);
        surfaceAreaLayout.setOnClickListener(this);
        houseTypeLayout.setOnClickListener(this);

        edtAddress = (EditText) findViewById(R.id.address);
        edtCity = (AutoCompleteTextView) findViewById(R.id.city);

        // Connected and disconnected explicitly in onStart() and onStop().
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Set up the adapter that will retrieve suggestions from the Places Geo Data API that cover
        // the entire world.
        mAdapter = new CityAutocompleteAdapter(this, mGoogleApiClient, Constants.BOUNDS_WORLDWIDE,
                new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build());
        // Picking a suggestion starts a place detail lookup through mAutocompleteClickListener.
        edtCity.setOnItemClickListener(mAutocompleteClickListener);
        edtCity.setAdapter(mAdapter);

        txtArea = (TextView) findViewById(R.id.surface_area);
        txtHouseMates = (TextView) findViewById(R.id.noOfHousemates);
        txtRentPeriod = (TextView) findViewById(R.id.txtRentPeriod);
        txtAvailable = (TextView) findViewById(R.id.available);

        spinnerRentPeriod = (Spinner) findViewById(R.id.spinner_rent_period);
        spinnerHousemates = (Spinner) findViewById(R.id.spinner_housemates);
        spinnerRentPeriod.setOnItemSelectedListener(this);
        // The default rent period is index 13, so arr_periods needs at least 14 entries;
        // onItemSelected indexes that array with the spinner position.
        spinnerRentPeriod.setSelection(13);
        setCurrentDate();

        switchForMen = (SwitchCompat) findViewById(R.id.switch_for_men);
        switchForWomen = (SwitchCompat) findViewById(R.id.switch_for_women);
        switchForStudents = (SwitchCompat) findViewById(R.id.switch_for_students);
        switchForStarters = (SwitchCompat) findViewById(R.id.switch_for_starters);

        // Each switch writes its own availableFor flag straight into houseObject.
        switchForStudents.setOnCheckedChangeListener((buttonView, isChecked) -> houseObject.put("availableForStudents", isChecked));

        switchForStarters.setOnCheckedChangeListener((buttonView, isChecked) -> houseObject.put("availableForStarters", isChecked));

        switchForMen.setOnCheckedChangeListener((buttonView, isChecked) -> houseObject.put("availableForMen", isChecked));

        switchForWomen.setOnCheckedChangeListener((buttonView, isChecked) -> houseObject.put("availableForWomen", isChecked));

        // The housemates listener is attached in a posted runnable, which runs after this method
        // returns and so after setSelection(0) below.
        spinnerHousemates.post(() -> spinnerHousemates.setOnItemSelectedListener(AddHouseActivity.this));
        spinnerHousemates.setSelection(0);

        // The add button starts as the only child of the photo row; reorderViews moves it behind
        // each new cell.
        addImage = new ImageView(this);
        addImage.setImageResource(R.drawable.add_img);
        addImage.setBackgroundResource(R.drawable.square_red_border);
        linearLayout.addView(addImage);
        addImage.setOnClickListener(this);

        addImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        addImage.requestLayout();
        // Asks for storage permission at once; showChooserDialog stays blocked until access is
        // granted.
        isStoragePermissionGranted();
        AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_CREATE_HOUSE);
    }

    /**
     * Builds nine characteristic checkboxes: indices 0–4 go in llChars and 5–8 in llChars1, so
     * both resource arrays need at least nine entries. The TypedArray is recycled after the
     * drawables are read.
     */
    private void setUpCheckBoxes() {
        boxesChecked = new LinkedList<>();
        String[] titles = getResources().getStringArray(R.array.arr_characteristics);
        TypedArray imageResources = getResources().obtainTypedArray(R.array.arr_characteristics_ic);

        for (int i = 0; i < 5; i++)
            addCheckBoxToView(i, titles[i], imageResources.getDrawable(i), llChars);

        for (int i = 5; i < 9; i++)
            addCheckBoxToView(i, titles[i], imageResources.getDrawable(i), llChars1);

        imageResources.recycle();
    }

    /**
     * Inflates one row whose checkbox is tagged with its index, and tapping anywhere on the row
     * toggles the box. Checking adds the index to boxesChecked and tints icon and label with the
     * accent colour; unchecking removes it and restores the gray.
     */
    private void addCheckBoxToView(int index, String title, Drawable icon, LinearLayout parentLayout) {
        View checkBoxLayout = getLayoutInflater().inflate(R.layout.layout_check_box, null);

        CheckBox cb = (CheckBox) checkBoxLayout.findViewById(R.id.cb);
        ImageView ic = (ImageView) checkBoxLayout.findViewById(R.id.iv_icon);
        TextView tv = (TextView) checkBoxLayout.findViewById(R.id.tv_option);

        ic.setImageDrawable(icon);
        ic.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.app_dark_gray, null));
        tv.setText(title);
        cb.setTag(index);

        checkBoxLayout.setOnClickListener(view -> cb.performClick());

        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                boxesChecked.add((Integer) cb.getTag());
                ic.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
                tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            } else {
                // getTag() returns Object, so this calls remove(Object) and drops the Integer
                // value, not the element at that position; unchecking box 7 removes 7 wherever it
                // sits in the list.
                boxesChecked.remove(cb.getTag());
                ic.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.app_dark_gray, null));
                tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_dark_gray, null));
            }
        });

        parentLayout.addView(checkBoxLayout);
    }

    /**
     * Adds one full-width RadioButton per string to each group in array order, so getSelectedIndex
     * later gives the option's position among the group's children. The created buttons start
     * unchecked, so validateOptions can insist on an explicit choice.
     */
    private void setUpRadioGroups() {
        String[] compositionOptions = getResources().getStringArray(R.array.arr_composition);
        String[] socialOptions = getResources().getStringArray(R.array.arr_social);
        String[] activitiesOptions = getResources().getStringArray(R.array.arr_activities);
        String[] eatOptions = getResources().getStringArray(R.array.arr_eat_together);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (String option : compositionOptions) {
            RadioButton button = new RadioButton(this);
            button.setText(option);

            rgComposition.addView(button, layoutParams);
        }

        for (String option : socialOptions) {
            RadioButton button = new RadioButton(this);
            button.setText(option);

            rgSocial.addView(button, layoutParams);
        }

        for (String option : activitiesOptions) {
            RadioButton button = new RadioButton(this);
            button.setText(option);

            rgActivities.addView(button, layoutParams);
        }

        for (String option : eatOptions) {
            RadioButton button = new RadioButton(this);
            button.setText(option);

            rgEat.addView(button, layoutParams);
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failures are only logged; Next still works, because it reads the city from the text
        // field.
        Log.e("googleapis", "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + result.getErrorCode());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        // Closes the progress dialog whenever the screen stops, including while a geocode is
        // running.
        if(progressDialog!=null)
            progressDialog.dismiss();
        super.onStop();
    }

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API
     * to retrieve more details about the place.
     *
     * @see com.google.android.gms.location.places.GeoDataApi#getPlaceById(GoogleApiClient,
     * String...)
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /*
             Retrieve the place ID of the selected item from the Adapter.
             The adapter stores each Place suggestion in a AutocompletePrediction from which we
             read the place ID and title.
              */
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);

            Log.i("AutocompleteClick", "Autocomplete item selected: " + primaryText);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            // The answer arrives in mUpdatePlaceDetailsCallback.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            Log.i("AutocompleteClick", "Called getPlaceById to get Place details for " + placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query that stores the entered city on
     * the house.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // The buffer is released on both the failure path and the success path.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e("error", "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }

            // The city stored here is the text in edtCity, not data from the place;
            // prepareToMoveToNextStep writes the same field again.
            houseObject.put("city", edtCity.getText().toString());

            places.release();
        }
    };

    /**
     * Checks the four radio groups in order and stops at the first one without a choice (-1),
     * showing that group's own toast; it returns true only when all four have a selection.
     */
    private boolean validateOptions() {
        if (rgComposition.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, R.string.select_composition, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (rgSocial.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, R.string.select_social, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (rgActivities.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, R.string.select_activities, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (rgEat.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, R.string.select_eat, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, since isStoragePermissionGranted asks for a single
        // permission; a denial leaves isPermissionGranted unchanged.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0]
                    + "was " + grantResults[0]);
            isPermissionGranted = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so access granted outside the app unlocks photos without a
        // restart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                isPermissionGranted = true;
            }
        }
        WriteLog.Print("variable value " + RoomieApp.shouldFinishEditHouseActivities);
        // A flag shared through RoomieApp closes this screen when later steps set it; it is
        // cleared first, so only one resuming activity acts on it.
        if (RoomieApp.shouldFinishEditHouseActivities) {
            RoomieApp.shouldFinishEditHouseActivities = false;
            finish();
        }
    }

    /**
     * Dispatches on the clicked view: the add button, a photo (replace it), a photo's delete icon,
     * the picker rows, Next and Cancel.
     */
    @Override
    public void onClick(View v) {

        if (v == addImage) {
            // Adding ends an earlier replacement that was cancelled.
            if (tagObj != null) tagObj.isEdit = false;
            showChooserDialog();
        } else if (v.getId() == R.id.grid_img) {
            // A tapped photo is replaced in place: its TagObject is marked isEdit and made
            // current, so convertImgToFile overwrites that entry instead of appending a new one.
            imgInfoObj.tag = (int) v.getTag();
            imgInfoObj.isEdit = true;
            TagObject editedImage = tagObjects.get(v.getTag());
            editedImage.isEdit = true;
            tagObj = editedImage;
            showChooserDialog();
        } else if (v.getId() == R.id.delete_img) {
            // The delete icon carries the photo's tag and its cell carries tag + 10; for example,
            // photo 2 lives in the cell tagged 12.
            int tag = (Integer) v.getTag();
            int viewIndex = -1;
            for (int index = 0; index < linearLayout.getChildCount(); index++) {
                View childView = linearLayout.getChildAt(index);
                WriteLog.Print("tag is  " + (childView.getTag()));
                if (childView.getTag() != null) {
                    if ((Integer) childView.getTag() == tag + 10) {
                        WriteLog.Print("found " + index);
                        viewIndex = index;
                    }
                }

            }

            if (viewIndex >= 0)
                linearLayout.removeViewAt(viewIndex);
            WriteLog.Print("removed " + viewIndex);

            // Two children means one photo plus the add button, and that photo's delete icon is
            // hidden. With more children, the last photo before the add button gets its icon back,
            // so only the newest photo stays deletable.
            if (linearLayout.getChildCount() == 2) {
                linearLayout.getChildAt(0).findViewById(R.id.delete_img)
                        .setVisibility(View.GONE);
            } else if (linearLayout.getChildCount() > 2) {
                linearLayout.getChildAt(linearLayout.getChildCount() - 2)
                        .findViewById(R.id.delete_img)
                        .setVisibility(View.VISIBLE);
            }

            // Only the newest image can be deleted, so decrementing count lets the next image
            // reuse the freed tag. The tagObjects keys then stay 0 … count-1.
            if (linearLayout.getChildCount() == 1) {
                tagObj.isEdit = false;
                count = 0;
            } else
                count--;

            // Removing the key keeps tagObjects in step with the cells, so prepareToMoveToNextStep
            // lists only the remaining photos.
            tagObjects.remove(Integer.valueOf(tag));

        } else if (v == availableDateLayout) {
            showDatePickerDialog();
        } else if (v == housematesLayout) {
            spinnerHousemates.performClick();
        } else if (v == rentPeriodLayout) {
            spinnerRentPeriod.performClick();
        } else if (v == btnNext) {

            // Next checks the address, then the city, then that at least one photo exists. Only
            // then is the combined "address,city" geocoded, and the step continues in
            // GeoCodeAsync.onPostExecute.
            if (edtAddress.getText().toString().length() == 0) {
                AppUtils.showAlertDialog(AddHouseActivity.this, getString(R.string.address_invalid));
                return;
            } else if (edtCity.getText().toString().length() > 0) {
                if (tagObjects.size() > 0) {
                    progressDialog.show();
                    new GeoCodeAsync(edtAddress.getText()
                            .toString()
                            + ","
                            + edtCity.getText().toString()).execute("");
                } else {
                    AppUtils.showAlert(AddHouseActivity.this, getString(R.string.no_house_error_title),
                            getString(R.string.no_house_image_error));
                }
            } else {
                AppUtils.showAlertDialog(AddHouseActivity.this, getString(R.string.city_empty));
            }
        } else if (v == btnCancel) {
            // For a new landlord, cancelling clears the flag and opens LandlordHomeActivity;
            // otherwise it only closes this screen.
            if (RoomieApp.isNewLandlord) {
                RoomieApp.isNewLandlord = false;
                startActivity(new Intent(this, LandlordHomeActivity.class));
                finish();
            } else {
                finish();
            }
        }

    }


    /**
     * Read from the launching intent and forwarded to step 2.
     */
    boolean isNewUser;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // Position 0 is ignored, so both the label and surfaceArea keep their last value. For
        // example, 40 shows "40 m2" and stores 40, while 76 shows "75+ m2" and stores 76.
        if (progress < 1)
            return;
        else if (progress > 75)
            txtArea.setText("75+ m2");
        else
            txtArea.setText(progress + " m2");

        houseObject.put("surfaceArea", progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Both spinners report here and are told apart by view id; each array must be at least as
        // long as its spinner's entry list.
        if (parent.getId() == spinnerHousemates.getId()) {
            txtHouseMates.setText(arrayHousemates[position]);
        } else if (parent.getId() == spinnerRentPeriod.getId()) {
            this.periodPosition = position;
            txtRentPeriod.setText(arrayPeriods[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Static so it can be called without an instance; it uses the static fragmentManager of the
     * latest created activity.
     */
    public static void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(fragmentManager, "datePicker");
    }

    /**
     * Shows today's date in the device format and stores the current moment as the start date, so
     * availableFromDate is set even if no date is ever picked.
     */
    private void setCurrentDate() {
        txtAvailable.setText(AppUtils.convertDateDeviceFormat(new Date(),
                this));
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 1);
        WriteLog.Print("next year is " + cal.getTime());
        selectedDate = new Date();
    }

    /**
     * Asks the camera app to write its picture to the temp file URI from AppUtils, which
     * onActivityResult reads back; nothing starts if no app handles ACTION_IMAGE_CAPTURE.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getTempFileUri(this));
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Below Android M it offers ACTION_PICK on the external images store; from M on it offers a
     * GET_CONTENT chooser limited to image MIME types. Both return under PICK_IMAGE_REQUEST.
     */
    private void choosePicture() {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent pictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);


        // Always show the chooser (if there are multiple options available)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            startActivityForResult(Intent.createChooser(pictureIntent, getString(R.string.select_picture)), PICK_IMAGE_REQUEST);
        else
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), PICK_IMAGE_REQUEST);
    }

    /**
     * Scales so the longer side becomes maxImageSize while keeping the aspect ratio: 4000x3000 at
     * 1200 gives ratio min(0.3, 0.4) = 0.3 and a 1200x900 result. Smaller pictures are enlarged
     * the same way, so 600x400 becomes 1200x800.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());

        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }

    /**
     * Camera results are read from the temp file, rotated by their EXIF orientation, scaled on a
     * worker thread and passed to convertImgToFile on the UI thread. Gallery results are scaled
     * and converted directly in this method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // The previous capture's bitmap was recycled; only this capture may be used.
            imageBitmap = null;
            try {
                File file = AppUtils.getTempFile(this);
                imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), AppUtils.getTempFileUri(this, file));

                ExifInterface exif = new ExifInterface(file.getPath());
                // Only the three rotation values change the bitmap; a missing tag (0) or any other
                // orientation keeps the picture as decoded.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 270);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 90);
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the temp file gave nothing, this falls back to the URI the camera returned in
            // data. A null data or URI throws inside the try and is caught, which leaves
            // imageBitmap null.
            if (imageBitmap == null) {
                try (InputStream input = getContentResolver().openInputStream(data.getData())) {


                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    ops.inPreferQualityOverSpeed = true;
                    imageBitmap = BitmapFactory.decodeStream(input, new Rect(0, 0, 0, 0), ops);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Neither the temp file nor the returned URI gave a picture, so none is added.
            if (imageBitmap == null)
                return;
            WriteLog.Print("image before width is " + imageBitmap.getWidth());
            WriteLog.Print("image before height is " + imageBitmap.getHeight());
            // Scaling runs off the UI thread, and its result is stored back into imageBitmap
            // before convertImgToFile receives it.
            Thread thread = new Thread(() -> {
                imageBitmap = scaleDown(imageBitmap, 1200, true);
                runOnUiThread(() -> {
                    convertImgToFile(imageBitmap);
                });
            });
            thread.start();
        }

        // Gallery picks need a result URI; without one, nothing is added.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            WriteLog.Print("" + data.getData());
            try {
                Bitmap bitmap = scaleDown(MediaStore.Images.Media.getBitmap(
                        getContentResolver(), filePath), 1200, true);
                convertImgToFile(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, keeps the bytes on the TagObject and writes them
     * to a new file in the temp folder. It then, on the UI thread, either reloads the replaced
     * photo's ImageView or appends a new cell. The bitmap is recycled after encoding, so callers
     * must not use it afterwards.
     */
    private void convertImgToFile(Bitmap bitmap) {
        Thread thread = new Thread(() -> {
            try {

                if (tagObj == null)
                    tagObj = new TagObject();

                File folder = new File(Environment.getExternalStorageDirectory(), folder_main);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File imgFile = null;
                // File names put the current time before the tag, e.g. "<millis>profileimg2.jpg"
                // for tag 2, so a replacement gets a new name rather than reusing the earlier
                // file's.
                if (tagObj.isEdit)
                    imgFile = new File(folder.getPath(), System.currentTimeMillis() + "profileimg" + tagObj.viewTag + ".jpg");
                else
                    imgFile = new File(folder.getPath(), System.currentTimeMillis() + "profileimg" + count + ".jpg");
                imgFile.createNewFile();
                WriteLog.Print("image width2 is " + bitmap.getWidth());
                WriteLog.Print("image height2 is " + bitmap.getHeight());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                // An edit overwrites the bytes of the TagObject already held in tagObjects. Anything
                // else gets a fresh TagObject, so earlier entries are not changed.
                if (tagObj.isEdit)
                    tagObj.byteArray = bitmapdata;
                else {
                    tagObj = new TagObject();
                    tagObj.byteArray = bitmapdata;
                }
                try (FileOutputStream fos = new FileOutputStream(imgFile)) {
                    fos.write(bitmapdata);
                    fos.flush();
                }
                bitmap.recycle();

                tagObj.file = imgFile;

                runOnUiThread(() -> {
                    if (tagObj.isEdit) {
                        WriteLog.Print("isedit");
                        // Finds the ImageView by its own tag (its cell carries tag + 10), loads
                        // the new file into it and ends edit mode on both holders.
                        ImageView img = (ImageView) linearLayout.findViewWithTag(tagObj.viewTag);
                        Picasso.with(context)
                                .load(tagObj.file)
                                .fit()
                                .centerCrop()
                                .into(img);
                        imgInfoObj.isEdit = false;
                        tagObj.isEdit = false;
                    } else {
                        // getView stores the new TagObject under count; then count advances and
                        // the add button is moved back to the end.
                        linearLayout.addView(getView(tagObj.file, count));
                        count++;
                        reorderViews(linearLayout);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.run();
    }

    /**
     * Inflates one photo cell: the cell is tagged viewTag + 10, while the image and the delete
     * icon carry viewTag, and both send clicks to onClick. It hides the delete icon of every
     * earlier entry, fills the current tagObj with the view references and stores it in tagObjects
     * under viewTag, so tagObj must already hold the file.
     */
    private View getView(File imgFile, int viewTag) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_grid_view, null);
        view.setTag(viewTag + 10);
        ImageView img = (ImageView) view.findViewById(R.id.grid_img);
        img.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        img.getLayoutParams().height = (int) getResources().getDimension(R.dimen.add_img_height);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.requestLayout();
        WriteLog.Print("Tag is " + viewTag);
        img.setTag(viewTag);
        ImageView delImage = (ImageView) view.findViewById(R.id.delete_img);
        delImage.setTag(viewTag);
        img.setOnClickListener(this);
        delImage.setOnClickListener(this);
        Picasso.with(context)
                .load(imgFile)
                .fit()
                .centerCrop()
                .into(img);
        HideDeleteImage();
        tagObj.viewTag = viewTag;
        tagObj.deleteImg = delImage;
        tagObj.imgView = img;
        tagObjects.put(viewTag, tagObj);
        return view;
    }


    /**
     * Returns the position of the checked button among the group's children. With nothing checked,
     * findViewById(-1) gives null and indexOfChild returns -1; validateOptions rules that out
     * before this runs.
     */
    private int getSelectedIndex(RadioGroup radioGroup) {
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

        return radioGroup.indexOfChild(radioButton);
    }

    /**
     * Runs only after a successful geocode. If all four radio groups have a choice, it writes the
     * remaining fields, lists the photo files in ascending tag order, puts houseObject and the
     * list into RoomieApp statics and starts step 2. Otherwise a toast names the missing group and
     * nothing is stored.
     */
    private void prepareToMoveToNextStep() {
        if (validateOptions()) {
            houseObject.put("description", edtDescription.getText()
                    .toString());
            houseObject.put("composition", getSelectedIndex(rgComposition));

            houseObject.put("social", getSelectedIndex(rgSocial));

            houseObject.put("activities", getSelectedIndex(rgActivities));

            houseObject.put("eatTogether", getSelectedIndex(rgEat));

            houseObject.put("characteristics", boxesChecked);
            houseObject.put("city", edtCity.getText().toString());
            houseObject.put("address", edtAddress
                    .getText().toString());
            houseObject.put("availableFromDate", selectedDate);
            houseObject.put("rentPeriod", periodPosition);
            WriteLog.Print("available from date " + selectedDate);
            WriteLog.Print("address is  " + edtAddress
                    .getText().toString());
            WriteLog.Print("rent period " + txtRentPeriod.getText().toString());
            // The housemates label must hold a plain integer at this point; a non-numeric label
            // would throw NumberFormatException.
            houseObject.put("numberOfHouseMates",
                    Integer.valueOf(txtHouseMates.getText().toString()));

            // Both lists are cleared first, so coming back from step 2 and pressing Next again
            // rebuilds them instead of adding duplicates.
            imgInfoObj.imgList.clear();
            imgInfoObj.imgUrls.clear();
            Iterator iterate = tagObjects.entrySet().iterator();
            while (iterate.hasNext()) {

                Map.Entry pairs = (Map.Entry) iterate.next();
                System.out.println(pairs.getKey() + " = " + pairs.getValue());
                TagObject image = (TagObject) pairs.getValue();
                imgInfoObj.imgList.add(image.file);
            }
            // Step 2 receives this same list and ParseObject by reference, so later changes here
            // show up there too.
            RoomieApp.houseImages = imgInfoObj.imgList;
            RoomieApp.houseObject = houseObject;
            startActivity(new Intent(this, AddHouseStep2Activity.class).putExtra("isNewUser", isNewUser));
        }
    }

    /**
     * Makes every image already in tagObjects non-deletable. getView calls this before putting the
     * new TagObject in, so only the newly added cell keeps a visible delete icon.
     */
    private void HideDeleteImage() {
        Iterator iterate = tagObjects.entrySet().iterator();
        while (iterate.hasNext()) {

            Map.Entry pairs = (Map.Entry) iterate.next();
            System.out.println(pairs.getKey() + " = " + pairs.getValue());
            TagObject image = (TagObject) pairs.getValue();
            // INVISIBLE keeps the hidden icons' space in each cell.
            image.deleteImg.setVisibility(View.INVISIBLE);
        }
    }

    // Keeps the add-image button as the last child of the layout.
    private void reorderViews(LinearLayout layout) {
        // With two children, the only photo sits behind the add button. The button is moved to the
        // end and the photo's delete icon is hidden, because a lone photo cannot be deleted; a
        // missing icon is ignored.
        if (layout.getChildCount() == 2) {

            View view = layout.getChildAt(0);
            layout.removeViewAt(0);
            layout.addView(view);
            try {
                layout.getChildAt(0).findViewById(R.id.delete_img)
                        .setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else {
            // Otherwise, after the append the add button is second to last (e.g. cell0, add,
            // cell1), and it is moved behind the new cell.
            View view = layout.getChildAt(layout.getChildCount() - 2);
            layout.removeViewAt(layout.getChildCount() - 2);
            layout.addView(view);
        }
    }


    /**
     * Date picker that opens on today; the chosen day updates the static txtAvailable label and
     * the selectedDate of the latest created activity.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            WriteLog.Print("date set");
            txtAvailable
                    .setText(AppUtils.convertDateDeviceFormat(AppUtils.getDate(selectedYear, selectedMonth, selectedDay), context));

            // selectedMonth is zero-based as DatePicker reports it (January is 0) and is passed to
            // AppUtils.getDate unchanged.
            selectedDate = AppUtils.getDate(selectedYear, selectedMonth, selectedDay);
        }
    }

    /**
     * Without storage permission it only shows a warning. Otherwise it offers Camera (negative
     * button), Gallery (positive button) and Cancel.
     */
    private void showChooserDialog() {
        if (!isPermissionGranted) {
            AppUtils.showWarningDialog(this, getResources().getString(R.string.permission_denied), getResources().getString(R.string.enable_permission));
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage(getString(R.string.choose_img));
        alert.setNeutralButton(getResources().getString(R.string.cancel), null);
        alert.setNegativeButton(getString(R.string.camera),
                (dialog, whichButton) -> dispatchTakePictureIntent());
        alert.setPositiveButton(getString(R.string.gallery),
                (dialog, which) -> choosePicture());
        alert.show();
    }

    /**
     * On Android M and later it checks write access and, if that is missing, requests it with code
     * 1 and returns false; the answer then arrives in onRequestPermissionsResult. Earlier versions
     * grant the permission at install, so the flag is set at once.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                isPermissionGranted = true;
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            isPermissionGranted = true;
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temp folder together with every JPEG written on this screen.
        AppUtils.deleteRecursive(new File(Environment.getExternalStorageDirectory(), folder_main));
    }

    /**
     * Geocodes the "address,city" string given to its constructor off the UI thread and returns
     * "lat,lng" or null. onPostExecute stores the point and moves on, or shows an invalid-address
     * alert. The argument passed to execute is not read.
     */
    class GeoCodeAsync extends AsyncTask<String, String, String> {
        String address;

        GeoCodeAsync(String address) {
            this.address = address;
            WriteLog.Print("in constructor " + address);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            WriteLog.Print("onPreExecute ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                WriteLog.Print("doInBackground ");
                String response = getLatLongFromAddress(address);
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                // Only the first result is used; a response without results, unreadable JSON or a
                // network error all give null.
                if (jsonArray != null && jsonArray.length() > 0) {
                    return jsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lat")
                            + ","
                            + jsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lng");
                } else
                    return null;
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String geoLocation) {
            super.onPostExecute(geoLocation);
            WriteLog.Print("inside onPostExecute ");
            if (geoLocation != null && geoLocation.length() > 0) {
                // For example, "12.5,-3.25" splits into latitude 12.5 and longitude -3.25.
                double latitude = Double.valueOf(geoLocation.split(",")[0]);
                double longitude = Double.valueOf(geoLocation.split(",")[1]);
                ParseGeoPoint parseGeoPoint = new ParseGeoPoint(latitude,
                        longitude);
                houseObject.put("geoLocation", parseGeoPoint);
                progressDialog.dismiss();
                // The dialog is closed before validation, so a radio group toast appears without
                // it.
                prepareToMoveToNextStep();
            } else {
                progressDialog.dismiss();
                AppUtils.showAlert(AddHouseActivity.this, "", getString(R.string.address_invalid));
            }
        }
    }

    /**
     * Sends a GET to the geocoding URL with the address URL-encoded in UTF-8, so "Main St 1,Town"
     * becomes "Main+St+1%2CTown", and returns the body text unchanged. Network failures surface as
     * IOException.
     */
    private String getLatLongFromAddress(String address) throws IOException {
        String url = getString(R.string.geocoding_url) + "?address=" + URLEncoder.encode(address, "UTF-8") + "&key=YOUR_GOOGLE_API_KEY";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // execute() waits for the response on the calling thread, which is why this is called only
        // from doInBackground.
        Response response = client.newCall(request).execute();
        String jsonResult = response.body().string();
        WriteLog.Print("response is " + jsonResult);
        return jsonResult;
    }
}

/*
 * Collects tenant search filters and starts TenantFindYourRoomieActivity with them as extras.
 * Radio groups and icon checkboxes are built at runtime from resource arrays. Listeners on the
 * bars and checkboxes keep the fields current, so onClick only has to read them. A Google Places
 * client feeds city suggestions into the autocomplete field; it is connected in onStart and
 * disconnected in onStop. Picking a suggestion fetches that place's details, but the search sends
 * the typed text. When the results screen returns NO_MORE_ITEMS_RESULT_CODE, this screen closes
 * too.
 */
package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.util.LinkedList;
import java.util.List;

import nl.taltanor.RoomEasy.Adapters.CityAutocompleteAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.RangeSeekBar;

public class ExtensiveSearchActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

	private RadioGroup rgComposition;
	private RadioGroup rgSocial;
	private RadioGroup rgActivities;
	private RadioGroup rgEat;
	private LinearLayout llChars;
	private LinearLayout llChars1;

	/**
	 * Tag ids of the checked characteristic boxes, in the order they were checked; a box is added
	 * on check and removed on uncheck, so each id appears at most once.
	 */
	private LinkedList <Integer> boxesChecked;
	private ListView listViewCities;
    private PopupWindow popupWindowCities;
	private List<String> citiesList;


    private RangeSeekBar rangeSeekBarArea;
    private SeekBar seekBarDistance;
    private CityAutocompleteAdapter mAdapter;
    private AutoCompleteTextView autoCompTextView;

	private GoogleApiClient mGoogleApiClient;

    private String[] popUpContents;

    //values
    private int minimumSurfaceAreaFilter = 1;
    /**
     * Together with the minimum above, the area range defaults to 1 through 40; only the range bar
     * listener overwrites them, so an untouched form sends these defaults.
     */
    private int maximumSurfaceAreaFilter = 40;
    /**
     * Starts at 100 and then follows the distance bar's progress; the listener labels it in KM.
     */
    private int distanceValueSelected = 100;


    private TextView txtDisFromDevice;
	private Button btnSearch;
    /**
     * Passed when the search is started and matched in onActivityResult.
     */
    public static final int SEARCH_REQUEST_CODE = 888;
    /**
     * Result code from the search screen that makes this form finish as well.
     */
    public static final int NO_MORE_ITEMS_RESULT_CODE = 1;

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//-----Set application language-------
        AppUtils.setLanguage(this);
        // A recreated instance is closed; finish() only schedules that, so the rest of onCreate
        // still runs.
        if (savedInstanceState != null){
            finish();
        }
        setContentView(R.layout.activity_extensive_search);
        AppUtils.setupParent(findViewById(android.R.id.content), this);

        rangeSeekBarArea = (RangeSeekBar<Integer>) findViewById(R.id.area_seekbar);
        seekBarDistance = (SeekBar) findViewById(R.id.distance_seekbar);
        txtDisFromDevice = (TextView) findViewById(R.id.max_distance);
        // Shows the starting distance before any listener is attached; from the first bar movement
        // on, the listener rewrites it with a " KM" suffix.
        txtDisFromDevice.setText(""+distanceValueSelected);

        btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        rangeSeekBarArea.mPrefix = "";
        rangeSeekBarArea.isMaxPrefix = true;

        rgComposition = findViewById(R.id.rg_composition);
        rgSocial = findViewById(R.id.rg_social);
        rgActivities = findViewById(R.id.rg_activities);
        rgEat = findViewById(R.id.rg_eat_together);

        // The groups are filled once here, and getSelectedIndex relies on the child order set up
        // by this call.
        setUpRadioGroups();


        llChars = findViewById(R.id.ll_chars);
        llChars1 = findViewById(R.id.ll_chars1);
        setUpCheckBoxes();


        // The change listener is attached further down, so this initial progress does not pass
        // through it.
        seekBarDistance.setProgress(distanceValueSelected);
        autoCompTextView = (AutoCompleteTextView) findViewById(R.id.auto_comp_textview);

        // Construct a GoogleApiClient for the Places APIs; connect() and disconnect()
        // are called explicitly in onStart() and onStop().
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Register a listener that receives callbacks when a suggestion has been selected
        AutocompleteFilter afilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                .build();
        // Suggestions are limited to cities worldwide and requested through the Places client,
        // which is connected between onStart and onStop.
        mAdapter = new CityAutocompleteAdapter(this, mGoogleApiClient, Constants.BOUNDS_WORLDWIDE,
                afilter);
        // Choosing a suggestion only triggers a place lookup; onClick still reads the field's
        // text.
        autoCompTextView.setOnItemClickListener(mAutocompleteClickListener);
        
        autoCompTextView.setAdapter(mAdapter);
     
        rangeSeekBarArea.setTextAboveThumbsColor(getResources().getColor(R.color.app_headerTitleColor));
        rangeSeekBarArea.setTextAboveThumbsColor(getResources().getColor(R.color.app_headerTitleColor));
        rangeSeekBarArea.setSelectedMaxValue(maximumSurfaceAreaFilter);
        rangeSeekBarArea.setSelectedMinValue(minimumSurfaceAreaFilter);
        // Bounds arrive as the bar's generic number type and are converted through their string
        // form; a selection of 5 to 30 stores 5 and 30.
        rangeSeekBarArea.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> {
            // handle changed range values
            minimumSurfaceAreaFilter = Integer.valueOf(minValue.toString());
            maximumSurfaceAreaFilter =  Integer.valueOf(maxValue.toString());
        });
        seekBarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the distance; moving the bar to 25 stores 25 and
                // shows "25 KM".
                distanceValueSelected = progress;
                txtDisFromDevice.setText(progress  + " KM");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AppUtils.sendAnalyticsAction(Constants.ACTION_TENANT_EXTENSIVE_SEARCH);
    }

    /**
     * Builds nine characteristic rows: indices 0 to 4 go into the first container and 5 to 8 into
     * the second, each tagged with its array index. Both arrays need at least nine entries, and
     * the icon array must follow the label order so each icon matches its text.
     */
    private void setUpCheckBoxes(){
        boxesChecked = new LinkedList<>();
        String[] optionsArr = getResources().getStringArray(R.array.arr_characteristics);
        TypedArray ta = getResources().obtainTypedArray(R.array.arr_characteristics_ic);

        for (int i = 0; i < 5; i++){
            addCheckBoxToView(i,optionsArr[i],ta.getDrawable(i), llChars);
        }

        for (int i = 5; i < 9; i++){
            addCheckBoxToView(i,optionsArr[i],ta.getDrawable(i), llChars1);
        }
        //TypedArray.recycle() must be called before the array can be garbage collected and its data reclaimed.
        ta.recycle();
    }
    /**
     * Inflates and wires one characteristic row. The id stored as the checkbox tag is the value
     * that later ends up in the "characteristics" extra.
     */
    private void addCheckBoxToView(int id,String option, Drawable icon,LinearLayout container){
        // Inflated without a parent; the row is attached to its container as the last step.
        View checkBoxItem = getLayoutInflater().inflate( R.layout.layout_check_box, null);
        final CheckBox ck = (CheckBox) checkBoxItem.findViewById(R.id.cb);
        final ImageView imageView = (ImageView) checkBoxItem.findViewById(R.id.iv_icon);
        final TextView textView = (TextView) checkBoxItem.findViewById(R.id.tv_option);
        imageView.setImageDrawable(icon);
        imageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.app_dark_gray, null));
        textView.setText(option);
        ck.setTag(id);

        // A click anywhere on the row toggles the checkbox through performClick, which also fires
        // the checked listener below.
        checkBoxItem.setOnClickListener(v -> ck.performClick());

        ck. setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked){
                boxesChecked.add((Integer) ck.getTag());

	            imageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
	            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            }else{
                // getTag() returns Object, so this calls remove(Object) and removes by value, not
                // by position; unchecking box 7 removes the entry 7 wherever it sits in the list.
                boxesChecked.remove(ck.getTag());
	            imageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.app_dark_gray, null));
	            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_dark_gray, null));
            }
        });

        container.addView(checkBoxItem);
    }

    /**
     * Adds one RadioButton per array entry to each of the four groups in array order, so a
     * button's child index equals its array index as long as the group holds nothing else.
     */
    private void setUpRadioGroups(){
        String[] arrComposition = getResources().getStringArray(R.array.arr_composition);
        String[] arrSocial = getResources().getStringArray(R.array.arr_social);
        String[] arrActivities = getResources().getStringArray(R.array.arr_activities);
        String[] arrEatTogether = getResources().getStringArray(R.array.arr_eat_together);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                RadioGroup.LayoutParams.FILL_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        );
        // The buttons get no explicit id; RadioGroup assigns a generated id to each child added
        // without one, and getCheckedRadioButtonId returns that id.
        for (String aArrComposition : arrComposition) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(aArrComposition);

            rgComposition.addView(radioButton, params);
        }

        for (String anArrSocial : arrSocial) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(anArrSocial);
            rgSocial.addView(radioButton, params);
        }

        for (String anArrActivities : arrActivities) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(anArrActivities);
            rgActivities.addView(radioButton, params);
        }

        for (String anArrEatTogether : arrEatTogether) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(anArrEatTogether);
            rgEat.addView(radioButton, params);
        }
    }

    /**
     * Converts the checked button into its position among the group's children, or -1 when nothing
     * is checked, because getCheckedRadioButtonId then reports -1. Checking the third option
     * yields 2.
     */
    private int getSelectedIndex(RadioGroup radioGroup){
        int selectedId = radioGroup.getCheckedRadioButtonId();
        View radioButton = radioGroup.findViewById(selectedId);
        int ret = radioGroup.indexOfChild(radioButton);
        if (selectedId == -1){
            return -1;
        }
        else
            return ret;
    }

	/**
	 * Only the search button is registered for this handler. It packs every filter into extras,
	 * including the raw city text and an isExtensive flag set to true.
	 */
	@Override
	public void onClick(View view) {
        Intent intent = new Intent(ExtensiveSearchActivity.this, TenantFindYourRoomieActivity.class);

        /*-1 means not selected*/


        intent.putExtra("composition",getSelectedIndex(rgComposition));
        intent.putExtra("social",getSelectedIndex(rgSocial));
        intent.putExtra("activities",getSelectedIndex(rgActivities));
        intent.putExtra("eat_together",getSelectedIndex(rgEat));

        // The key is omitted entirely when no box is checked, so the receiver sees no list rather
        // than an empty one.
        if (boxesChecked != null && !boxesChecked.isEmpty()){
            // LinkedList is Serializable, so it travels as a serializable extra and keeps the
            // check order.
            intent.putExtra("characteristics",boxesChecked);
        }

        intent.putExtra("minArea",minimumSurfaceAreaFilter);
        intent.putExtra("maxArea",maximumSurfaceAreaFilter);
        intent.putExtra("distance",distanceValueSelected);
        intent.putExtra("isExtensive",true);
        // Sends whatever is typed, whether or not a suggestion was chosen.
        intent.putExtra("city",autoCompTextView.getText().toString());
        startActivityForResult(intent, SEARCH_REQUEST_CODE);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code is ignored, leaving this form open with its selections
        // intact.
        if(requestCode == SEARCH_REQUEST_CODE) {
	        if(resultCode == NO_MORE_ITEMS_RESULT_CODE) {
                finish();
            }
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popupWindowCities.dismiss();
    }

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
            // The prediction at the clicked position supplies the place id used for the lookup
            // below.
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);

            Log.i("AutocompleteClick", "Autocomplete item selected: " + primaryText);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            // The lookup is asynchronous; its result arrives in mUpdatePlaceDetailsCallback.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            Log.i("AutocompleteClick", "Called getPlaceById to get Place details for " + placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query; logs a failed query and
     * releases the buffer.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = buffer -> {
	// A PlaceBuffer holds its data until released, so it is released on the failure path and again
	// on the success path.
	if (!buffer.getStatus().isSuccess()) {
        Log.e("error", "Place query did not complete. Error: " +
                buffer.getStatus().toString());
        buffer.release();
        return;
    }
	buffer.release();
    };

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the error code.
        Log.e("googleapis",
                "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

    }


    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the disconnect in onStop, keeping the client connected while the activity is
        // started.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnects before handing the stop to the superclass.
        mGoogleApiClient.disconnect();
        super.onStop();
    }
}

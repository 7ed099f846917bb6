/*
 * Shows and edits the signed-in Parse user's profile: name, city, birthday, gender, studies,
 * occupation, introduction, interest tags and up to ten profile photos. onCreateView builds the
 * views, setData fills them from the current user, and onPause writes the edited fields back
 * through saveTenantData. Each photo is a grid item in linearLayout whose image and delete icon
 * carry a slot number and whose container carries slot + 10; tagObjects maps each slot to its
 * TagObject, and the add button is kept as the last child. A camera or gallery result passes
 * through resize and convertImgToFile, which uploads the JPEG and either refreshes the tapped slot
 * or appends a new one. City suggestions come from the Places API through mGoogleApiClient, which
 * is connected between onStart and onStop.
 */
package nl.taltanor.RoomEasy.Fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.taltanor.RoomEasy.Activities.ProfileActivity;
import nl.taltanor.RoomEasy.Activities.SupportActivity;
import nl.taltanor.RoomEasy.Adapters.CityAutocompleteAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.Models.ArrayObject;
import nl.taltanor.RoomEasy.Models.TagObject;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.UI.PredicateLayout;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.BitmapUtils;
import nl.taltanor.RoomEasy.Utils.MeasureUtil;
import nl.taltanor.RoomEasy.Utils.WriteLog;

import static android.app.Activity.RESULT_OK;

/**
 * Acts as its own click listener for buttons, grid images and delete icons, as the gender
 * spinner's selection listener, and as the Google API client's connection callbacks.
 */
public class PersonalDataFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Folder under external storage where convertImgToFile writes local JPEG copies; onDestroy
     * deletes the whole folder.
     */
    private static final String folder_main = "TempCacheFolder";


    private EditText edtFirstName, edtLastName, edtDescription, edtStudies, edtOccupation;
    private AutoCompleteTextView edtCity;
    private LinearLayout linearLayout;
    private ParseUser user;
    private ImageView addImage;
    private RelativeLayout layoutBday, genderLayout, llOccupation;
    /**
     * Static so that the static DatePickerFragment can write the chosen date into it; it refers to
     * the view of the most recently created instance.
     */
    private static TextView txtBday;
    private TextView txtGender, etOccupation, labelTags;
    /**
     * Number of photo slots in use, and the slot a newly added photo gets; the add button stops
     * working at 10, and loadImages sets it from the loaded total after a one-second delay.
     */
    private int count;
    /**
     * 0 means not set; 1 and above select arrayGender[gender - 1], so the stored value is the
     * spinner position plus one.
     */
    private int gender = 0;
    /**
     * Request code for the camera result, kept distinct from PICK_IMAGE_REQUEST so
     * onActivityResult can tell the two apart.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private Bitmap imageBitmap;

    private ProgressDialog progressDialog;
    private static final String TAG = "PersonalFragment";

    /**
     * Static for the same reason as txtBday; null means no birthday has been loaded or picked, and
     * saveTenantData then leaves the stored birthday alone.
     */
    private static Date selectedDate;
    private Spinner spinnerGender;

    private String[] arrayGender;
    private Button btnLogout;
    private ArrayObject imgInfoObj = new ArrayObject();

    /**
     * The TagObject the next image result applies to: when its isEdit is true the result replaces
     * that slot's image, otherwise convertImgToFile creates a new TagObject for a new slot.
     */
    private TagObject tagObj;
    /**
     * Slot number to its grid entry; the TreeMap keeps iteration sorted by slot.
     */
    private Map<Integer, TagObject> tagObjects = new TreeMap<>();
    private PredicateLayout predicateLayout;
    /**
     * One TextView per label, in the same order as tags, so the view at index i belongs to tag i.
     */
    private ArrayList<TextView> tvTags;
    /**
     * Labels from R.array.arr_tags; a label's index in this list is the value stored in the user's
     * interests.
     */
    private List<String> tags;

    /**
     * Indexes into tags of the chosen interests; stays null when the tags are hidden, and
     * saveTenantData then skips the interests field.
     */
    private ArrayList<Integer> selectedTags;
    /**
     * Next display slot while loadImages walks the stored images.
     */
    private int tempIndex = 0;


    /**
     * Gate for showChooserDialog; set to true by isStoragePermissionGranted and onResume, cleared
     * when a permission request is denied.
     */
    private boolean isPermissionGranted;
    /**
     * Read in initializeViews and setData, so it only takes effect if set before onCreateView
     * runs.
     */
    public boolean isShownFromLandlord;
    /**
     * Request code for the gallery result.
     */
    private int PICK_IMAGE_REQUEST = 3;
    private View rootView;
    private Button btnSupport;

    /**
     * Client used for the Places Geo Data and Place Detection APIs.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Supplies city predictions to edtCity; built in initializeViews with the cities type filter
     * and worldwide bounds.
     */
    private CityAutocompleteAdapter mAdapter;

    /**
     * Called when the client could not connect to Google Play services; logs the error code.
     *
     * @param connectionResult can be inspected to determine the cause of the failure
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.e("googleapis",
                "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * The adapter also contains the Place ID and places types for the Place.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        // The place lookup only confirms the selection; the city value saved afterwards is the
        // text already placed in edtCity, not a field of the returned place.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*
                 Retrieve the place ID of the selected item from the Adapter.
                 and the type of the item that was clicked.
                 */
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();

            Log.i("AutocompleteClick", "Autocomplete item selected: " + item.getPrimaryText(null));
          /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
             */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            // The result arrives asynchronously in mUpdatePlaceDetailsCallback.
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            Log.i("AutocompleteClick", "Called getPlaceById to get Place details for " + placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query; on success the entered city is
     * saved to the current user.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // The buffer is released on both the failure and the success path, because a
            // PlaceBuffer holds its data until released.
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e("error", "Place query did not complete. Error: " +
                        places.getStatus().toString());
                places.release();
                return;
            }
            // The city is written only when a user is signed in, and saved at once instead of
            // waiting for onPause.
            if (ParseUser.getCurrentUser() != null) {
                ParseUser.getCurrentUser().put("city", edtCity.getText().toString());
                ParseUser.getCurrentUser().saveInBackground();
            }
            places.release();

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_personal_data, container, false);


        AppUtils.setupParent(rootView, getActivity());
        // Called for its side effect: it sets isPermissionGranted or, on API 23 and up, asks for
        // write access; the boolean result is ignored here.
        isStoragePermissionGranted();
        // Shown during logout and dismissed in onStop; not cancelable, so the user cannot dismiss
        // it while logout runs.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        btnLogout = (Button) rootView.findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        btnSupport = (Button) rootView.findViewById(R.id.btn_support);
        btnSupport.setOnClickListener(this);

        // Labels for gender values 1 and up, indexed by value minus one.
        arrayGender = getActivity().getResources().getStringArray(R.array.gender_arr);

        // Runs after arrayGender is loaded, because setData reads arrayGender when it shows the
        // stored gender.
        initializeViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks each time the fragment resumes, so a permission granted from the system dialog
        // or settings unlocks the photo chooser; this path only ever sets the flag to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                isPermissionGranted = true;
            }
        }
    }

    /**
     * Finds the views, wires the listeners, creates the Places client and adapter, adds the
     * add-photo button as the first child of linearLayout and then calls setData, which needs all
     * of these in place.
     */
    private void initializeViews(View rootView) {
        edtCity = (AutoCompleteTextView) rootView.findViewById(R.id.city);
        edtDescription = (EditText) rootView.findViewById(R.id.description_field);
        edtFirstName = (EditText) rootView.findViewById(R.id.firstname);
        edtLastName = (EditText) rootView.findViewById(R.id.lastname);
        edtStudies = (EditText) rootView.findViewById(R.id.studies);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.grid_layout);

        genderLayout = (RelativeLayout) rootView.findViewById(R.id.gender_layout);
        genderLayout.setOnClickListener(this);
        layoutBday = (RelativeLayout) rootView.findViewById(R.id.bday_layout);
        layoutBday.setOnClickListener(this);
        txtGender = (TextView) rootView.findViewById(R.id.gender);
        txtBday = (TextView) rootView.findViewById(R.id.birthday);
        spinnerGender = (Spinner) rootView.findViewById(R.id.spinner_gender);
        predicateLayout = (PredicateLayout) rootView.findViewById(R.id.predicate);
        labelTags = (TextView) rootView.findViewById(R.id.label_tags);
        edtOccupation = (EditText) rootView.findViewById(R.id.et_occupation);
        llOccupation = (RelativeLayout) rootView.findViewById(R.id.ll_occupation);

        // While a finger is on this multi-line field, its ancestors are told not to intercept
        // touches, so the field can scroll its own text inside the scrolling page; ACTION_UP
        // releases the hold. Returning false leaves normal EditText handling in place.
        edtStudies.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.studies) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;

            }
        });
        // Same touch handling as the studies field.
        edtOccupation.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.et_occupation) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;

            }
        });

        RelativeLayout study_layout = (RelativeLayout) rootView.findViewById(R.id.study_layout);
        // A landlord profile hides the study and occupation fields; each branch sends a different
        // analytics action.
        if (isShownFromLandlord) {
            study_layout.setVisibility(View.GONE);
            llOccupation.setVisibility(View.GONE);
            AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_PROFILE);
        } else {
            study_layout.setVisibility(View.VISIBLE);
            llOccupation.setVisibility(View.VISIBLE);
            AppUtils.sendAnalyticsAction(Constants.ACTION_TENANT_PROFILE);
        }
        // The listener is attached in a posted runnable, which runs after the setSelection(0)
        // below and the setSelection in setData have already been called.
        spinnerGender.post(new Runnable() {
            public void run() {
                spinnerGender.setOnItemSelectedListener(PersonalDataFragment.this);
            }
        });


        spinnerGender.setSelection(0);

        // Built here but connected only in onStart and disconnected in onStop; this fragment
        // receives both connection callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mAdapter = new CityAutocompleteAdapter(getContext(), mGoogleApiClient, Constants.BOUNDS_WORLDWIDE,
                new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build());

        edtCity.setOnItemClickListener(mAutocompleteClickListener);
        edtCity.setAdapter(mAdapter);


        // At this point the add button is the only child; reorderViews moves it to the end each
        // time an image is added, so it always follows the photos.
        addImage = new ImageView(getActivity());
        addImage.setImageResource(R.drawable.add_img);
        addImage.setBackgroundResource(R.drawable.square_red_border);
        linearLayout.addView(addImage);
        // Layout params exist only once the view has been added, so width and height are set after
        // addView.
        addImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        addImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.add_img_height);
        addImage.setOnClickListener(this);

        setData();
    }

    /**
     * Used for landlord profiles; the null checks let it run even if a view was not found.
     */
    private void hideTags() {
        if (predicateLayout != null) {
            predicateLayout.setVisibility(View.GONE);
        }
        if (labelTags != null)
            labelTags.setVisibility(View.GONE);
    }

    /**
     * Builds one TextView per tag label in predicateLayout, then marks those whose index is in the
     * user's interests as selected. When no user is signed in nothing is built and selectedTags
     * stays null.
     */
    private void setUpTags() {
        final ParseUser user = ParseUser.getCurrentUser();

        if (user != null) {
            final int paddingLeftRight = MeasureUtil.dpToPx(getActivity(), 12);
            final int paddingTopBottom = MeasureUtil.dpToPx(getActivity(), 5);
            final int marginLeftRight = MeasureUtil.dpToPx(getActivity(), 10);
            // Stored as tag indexes; for example [0, 3] selects the first and fourth labels of
            // arr_tags.
            List<Integer> interests = user.getList("interests");

            tvTags = new ArrayList<>();

            selectedTags = new ArrayList<>();
            tags = Arrays.asList(getResources().getStringArray(R.array.arr_tags));

            if (interests != null) {
                selectedTags.addAll(interests);
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(marginLeftRight, marginLeftRight);
            for (String s : tags) {
                TextView tv = new TextView(getActivity());
                tv.setText(s);
                tv.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
                tv.setBackgroundResource(R.drawable.button_unsel);
                tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setSingleLine(true);
                tv.setSelected(false);
                tvTags.add(tv);
                predicateLayout.addView(tv, params);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleTextView((TextView) view);
                    }
                });
            }


            // Each stored index picks its TextView by position in tvTags, so every stored index
            // must be below the number of labels in arr_tags.
            for (int id = 0; id < selectedTags.size(); id++) {
                TextView t = tvTags.get(selectedTags.get(id));
                t.setBackgroundResource(R.drawable.button_sel);
                t.setTextColor(Color.WHITE);
                t.setSelected(true);
            }
        }
    }

    /**
     * Flips the tag's selected state and colours, and keeps selectedTags in step by looking up the
     * label's index in tags.
     */
    private void toggleTextView(TextView tv) {
        boolean selected = !tv.isSelected();
        tv.setSelected(selected);

        if (selected) {
            tv.setBackgroundResource(R.drawable.button_sel);
            tv.setTextColor(Color.WHITE);
            // An index is added only on the change from unselected to selected, so toggling never
            // adds the same index twice.
            selectedTags.add(tags.indexOf(tv.getText().toString()));
        } else {
            tv.setBackgroundResource(R.drawable.button_unsel);
            tv.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            // Integer.valueOf selects List.remove(Object), which removes the value; with a plain
            // int, remove(3) would instead drop the element at position 3.
            selectedTags.remove(Integer.valueOf(tags.indexOf(tv.getText().toString())));
        }
    }


    /**
     * Every pause writes the edited fields back to the user; any exception is printed and does not
     * stop the pause.
     */
    @Override
    public void onPause() {
        try {
            saveTenantData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();

    }

    /**
     * Fills each field from the current user only when that value is stored, shows or hides the
     * tags, and loads the stored photos.
     */
    private void setData() {

        if (!isShownFromLandlord)
            setUpTags();
        else
            hideTags();

        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("city") != null) {
            edtCity.setText(ParseUser.getCurrentUser().getString("city"));
        }

        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("firstName") != null) {
            edtFirstName.setText(ParseUser.getCurrentUser().getString("firstName"));
        }
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("lastName") != null) {
            edtLastName.setText(ParseUser.getCurrentUser().getString("lastName"));
        }
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("occupation") != null) {
            edtOccupation.setText(ParseUser.getCurrentUser().getString("occupation"));
        }
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("tenantStudies") != null) {
            edtStudies.setText(ParseUser.getCurrentUser().getString("tenantStudies"));
        }
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("introduction") != null) {
            edtDescription.setText(ParseUser.getCurrentUser().getString("introduction"));
        }

        // Needs linearLayout to already hold the add button, since reorderViews runs after each
        // loaded image.
        if (ParseUser.getCurrentUser() != null)
            loadImages(ParseUser.getCurrentUser());

        // Cleared first, so a date picked for an earlier user is never saved for this one.
        selectedDate = null;
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("birthday") != null) {
            selectedDate = ParseUser.getCurrentUser().getDate("birthday");
            txtBday.setText(AppUtils.convertDateDeviceFormat(ParseUser.getCurrentUser().getDate("birthday"), getActivity()));
        }

        // Any exception while reading the value falls back to 0, not set.
        if (ParseUser.getCurrentUser() != null) {
            try {
                gender = ParseUser.getCurrentUser().getInt("gender");
            } catch (Exception e) {
                e.printStackTrace();
                gender = 0;
            }

            // Example: a stored 2 shows arrayGender[1] and selects spinner position 1; 0 leaves
            // the label unchanged and the spinner at position 0.
            if (gender > 0) {
                txtGender.setText(arrayGender[gender - 1]);
                spinnerGender.setSelection(gender - 1);
            }
        }

    }

    /**
     * One handler for all clicks, told apart by view identity or id; grid images and delete icons
     * carry their slot number as tag.
     */
    @Override
    public void onClick(View v) {
        if (v == btnLogout) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            // The flag and the disabled button mark that logout is under way and block a second
            // tap; onStop enables the button again.
            RoomieApp.hasUserLoggedOut = true;
            btnLogout.setEnabled(false);
            AppUtils.logOut(getActivity());

        } else if (v == btnSupport) {
            startActivity(new Intent(getActivity(), SupportActivity.class));
        } else if (v == addImage && count < 10) {
            // Clearing isEdit makes the coming result add a new slot instead of replacing the last
            // edited one.
            if (tagObj != null) {
                tagObj.isEdit = false;
            }
            showChooserDialog();
        } else if (v.getId() == R.id.grid_img) {
            WriteLog.Print("grid tag is  " + v.getTag());
            imgInfoObj.tag = (int) v.getTag();
            imgInfoObj.isEdit = true;
            // tagObjects is keyed by slot. An unknown slot gets a fresh TagObject still in edit mode,
            // so the result replaces the view with that tag.
            tagObj = tagObjects.get(v.getTag());

            if (tagObj == null) {
                tagObj = new TagObject();
            }

            tagObj.isEdit = true;

            showChooserDialog();

        } else if (v.getId() == R.id.delete_img) {


            // The delete icon's tag is its slot, and its grid container carries slot + 10, so slot
            // 2 is found in the child tagged 12. The add button has no tag and is skipped by the
            // null check.
            int tag = (int) v.getTag();
            int selectedViewPos = -1;

            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View view = linearLayout.getChildAt(i);
                WriteLog.Print("tag is  " + view.getTag());
                if (view.getTag() != null) {
                    if ((int) view.getTag() == tag + 10) {
                        WriteLog.Print("found " + i);
                        selectedViewPos = i;
                    }
                }
            }

            if (selectedViewPos > 0)
                linearLayout.removeViewAt(selectedViewPos);

            WriteLog.Print("removed " + selectedViewPos);

            // With two children left (one photo and the add button) the single photo loses its
            // delete icon; with more, the last photo, just before the add button, gets its icon
            // back.
            if (linearLayout.getChildCount() == 2) {
                linearLayout.getChildAt(0).findViewById(R.id.delete_img).setVisibility(View.GONE);
            } else if (linearLayout.getChildCount() > 2) {
                linearLayout.getChildAt(linearLayout.getChildCount() - 2).findViewById(R.id.delete_img).setVisibility(View.VISIBLE);
            }


            // When only the add button remains, the slot counter starts again at 0.
            if (linearLayout.getChildCount() == 1) {
                tagObj.isEdit = false;
                count = 0;
            } else {
                count = count - 1;
            }
            // The slot's entry and the user field profileImage<slot> are removed, and the user is
            // saved at once.
            tagObjects.remove(tag);
            ParseUser.getCurrentUser().remove("profileImage" + tag);
            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    WriteLog.Print("save called and image deleted ");
                }
            });

        } else if (v == layoutBday) {

            showDatePickerDialog();

        } else if (v == genderLayout) {
            // The row opens the spinner's dropdown; the choice comes back through onItemSelected.
            spinnerGender.performClick();
        }
    }

    /**
     * The camera app writes the full-size photo to the temp file URI, and onActivityResult reads
     * that same file back. Nothing happens if no app can handle the capture intent.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getTempFileUri(getActivity()));


        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }


    /**
     * From API 23 on, a chooser over any image content provider is shown; below that, a pick from
     * the external image store. Both return through PICK_IMAGE_REQUEST.
     */
    private void choosePicture() {
        //Choosing pic from gallery
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
        } else {
            startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), PICK_IMAGE_REQUEST);
        }
    }

    /**
     * A grant only logs, leaving the flag to be set by onResume; a denial of the first requested
     * permission clears isPermissionGranted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission---: " + permissions[0] + "was " + grantResults[0]);
        } else {
            isPermissionGranted = false;
        }
    }

    /**
     * Keeps the aspect ratio: when the box is wider than tall the height becomes maxHeight,
     * otherwise the width becomes maxWidth. With 900x600, a 4000x3000 photo becomes 800x600 and a
     * 3000x4000 one becomes 450x600. A bound of zero or less returns the bitmap unchanged.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {

            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > 1) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The photo is decoded from the temp file the camera wrote, then turned upright using its
        // EXIF orientation; other values, such as mirrored ones, leave it as is. Any failure ends
        // handling of this result.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                File tempFile = AppUtils.getTempFile(getActivity());
                imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), AppUtils.getTempFileUri(getActivity(), tempFile));

                ExifInterface exif = new ExifInterface(tempFile.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 90f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 180f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 270f);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Thread thread = new Thread() {
                @Override
                public void run() {
                    imageBitmap = resize(imageBitmap, 900, 600);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //render view

                            convertImgToFile(imageBitmap);

                        }
                    });
                }
            };
            thread.run();
        }

        // Gallery images are decoded, resized to fit 900x600 and passed on; they are not rotated
        // by EXIF.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            WriteLog.Print(data.getData() + "");
            try {
                Bitmap bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                bm = resize(bm, 900, 600);
                convertImgToFile(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Encodes the bitmap as JPEG at quality 100, uploads it as profileImage<slot>, writes a local
     * copy for display, then updates the grid on the UI thread. The slot is tagObj.viewTag when an
     * existing image is being edited, otherwise count, the next slot.
     */
    private void convertImgToFile(final Bitmap bitmap) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    // A null or non-editing tagObj is replaced, so adding a new image never
                    // overwrites the TagObject of an existing slot.
                    if (tagObj == null || !tagObj.isEdit) {
                        tagObj = new TagObject();
                    }

                    File dir = new File(Environment.getExternalStorageDirectory(), folder_main);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File imageFile;
                    if (tagObj.isEdit) {
                        // The millisecond prefix gives every result its own file name, even for
                        // repeated edits of the same slot.
                        imageFile = new File(dir.getPath(), System.currentTimeMillis() + "profileimg" + tagObj.viewTag + ".tmp");
                    } else {
                        imageFile = new File(dir.getPath(), System.currentTimeMillis() + "profileimg" + count + ".tmp");
                    }

                    imageFile.createNewFile();
                    // Marked for deletion when the process exits; onDestroy also deletes the whole
                    // folder.
                    imageFile.deleteOnExit();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    byte[] byteArray = bytes.toByteArray();

                    int slot;
                    if (tagObj.isEdit) {
                        slot = tagObj.viewTag;
                    } else {
                        slot = count;
                    }
                    WriteLog.Print("is edit false " + slot);

                    tagObj.byteArray = byteArray;
                    ParseFile parseFile = new ParseFile("profileImage" + slot + ".jpg", byteArray);
                    // Putting a file into an existing slot's field replaces the old file
                    // reference; the save runs in the background and is not awaited.
                    ParseUser.getCurrentUser().put("profileImage" + slot, parseFile);
                    ParseUser.getCurrentUser().saveInBackground();

                    try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                        fos.write(byteArray);
                        fos.flush();
                    }
                    tagObj.file = imageFile;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //render view
                            if (tagObj.isEdit) {
                                // findViewWithTag compares with equals on the Integer slot;
                                // container tags are slot + 10 while slots stay below 10, so it
                                // finds the grid image rather than a container.
                                ImageView view = (ImageView) linearLayout.findViewWithTag(tagObj.viewTag);
                                WriteLog.Print(tagObj.file + " --- tag in edit is " + tagObj.viewTag);
                                Picasso.with(getContext()).load(tagObj.file).fit().centerCrop().into(view);
                                imgInfoObj.isEdit = false;
                                tagObj.isEdit = false;
                            } else {
                                // A new grid item is appended after the add button, then
                                // reorderViews moves the button back to the end.
                                linearLayout.addView(getView(tagObj.file, count));
                                count = count + 1;
                                reorderViews(linearLayout);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        thread.run();


    }

    /**
     * Builds a grid item for a local image file and registers the current tagObj under its slot;
     * the root gets slot + 10 and the image and delete icon get the slot, which is how onClick
     * finds them.
     */
    private View getView(File file, int tag) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_grid_view, null);
        view.setTag(tag + 10);
        ImageView imgGrid = (ImageView) view.findViewById(R.id.grid_img);
        imgGrid.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        imgGrid.getLayoutParams().height = (int) getResources().getDimension(R.dimen.add_img_height);
        imgGrid.requestLayout();
        WriteLog.Print("Tag is " + tag);

        imgGrid.setTag(tag);
        // This runs before this slot is put into tagObjects, so every earlier delete icon is hidden
        // and only the newest image keeps a visible one.
        HideDeleteImage();

        imgGrid.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ImageView deleteImage = (ImageView) view.findViewById(R.id.delete_img);
        tagObj.viewTag = tag;
        tagObj.deleteImg = deleteImage;
        tagObj.imgView = imgGrid;
        tagObjects.put(tag, tagObj);
        deleteImage.setTag(tag);

        imgGrid.setOnClickListener(this);
        deleteImage.setOnClickListener(this);

        Picasso.with(getActivity()).load(file).fit().centerCrop().into(imgGrid);

        return view;
    }

    /**
     * Builds the same grid item for a stored image URL, with a new TagObject that keeps the URL;
     * used by loadImages.
     */
    private View getView(String imgUrl, int tag) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_grid_view, null);
        view.setTag(tag + 10);
        ImageView imgGrid = (ImageView) view.findViewById(R.id.grid_img);
        imgGrid.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        imgGrid.getLayoutParams().height = (int) getResources().getDimension(R.dimen.add_img_height);
        imgGrid.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgGrid.requestLayout();
        WriteLog.Print("Tag is " + tag);
        imgGrid.setTag(tag);

        ImageView deleteImage = (ImageView) view.findViewById(R.id.delete_img);
        deleteImage.setTag(tag);

        imgGrid.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        HideDeleteImage();
        tagObj = new TagObject();
        tagObj.viewTag = tag;
        tagObj.deleteImg = deleteImage;
        tagObj.imgView = imgGrid;
        tagObj.imgUrl = imgUrl;
        tagObjects.put(tag, tagObj);

        Picasso.with(getActivity()).load(imgUrl).fit().centerCrop().into(imgGrid);
        return view;
    }

    /**
     * Makes every registered delete icon invisible; INVISIBLE, unlike GONE, keeps the icon's space
     * in the layout.
     */
    private void HideDeleteImage() {
        Set set = tagObjects.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            System.out.println(mentry.getKey() + " = "
                    + mentry.getValue());
            ((TagObject) mentry.getValue()).deleteImg.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        txtGender.setText(arrayGender[position]);
        gender = position + 1;
        WriteLog.Print("selected gender");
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
        // The Places client is connected only while the fragment is started, matching the
        // disconnect in onStop.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Dismissing the logout dialog and enabling the button again leaves the screen usable if
        // it is shown again.
        mGoogleApiClient.disconnect();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        btnLogout.setEnabled(true);
        super.onStop();
    }


    /**
     * Static nested so the framework can recreate it on its own; it reaches the profile screen
     * only through the static txtBday and selectedDate fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * The picker opens on today's date, not on the stored birthday.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The month arrives zero-based from DatePicker and goes unchanged to AppUtils.getDate,
         * both for the label and for selectedDate, which saveTenantData stores on the next pause.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Show and remember the date chosen by the user
            WriteLog.Print("date set");
            txtBday.setText(AppUtils.convertDateDeviceFormat(AppUtils.getDate(year, month, day), getActivity()));
            selectedDate = AppUtils.getDate(year, month, day);
        }
    }


    /**
     * Shows the picker through ProfileActivity.fragmentManager, so that static field must be set
     * by the time the birthday row is tapped.
     */
    public static void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(ProfileActivity.fragmentManager, "datePicker");
    }

    /**
     * Copies the form into the current user, saves in the background and then fetches the user.
     * Text fields are written even when empty, except first and last name, which keep their stored
     * values when blank; birthday is written only once one is known.
     */
    public void saveTenantData() {
        final ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            currentUser.put("introduction", edtDescription.getText().toString());
            currentUser.put("occupation", edtOccupation.getText().toString());
            currentUser.put("tenantStudies", edtStudies.getText().toString());
            if (selectedDate != null)
                currentUser.put("birthday", selectedDate);
            currentUser.put("city", edtCity.getText().toString());
            WriteLog.Print("gender is " + gender);
            currentUser.put("gender", gender);
            if (!edtFirstName.getText().toString().isEmpty()) {
                currentUser.put("firstName", edtFirstName.getText().toString());
            }
            if (!edtLastName.getText().toString().isEmpty()) {
                currentUser.put("lastName", edtLastName.getText().toString());
            }
            // Only a tenant has interest tags; a landlord's are never set up.
            if (selectedTags != null)
                currentUser.put("interests", selectedTags);
            currentUser.saveInBackground();
            currentUser.fetchInBackground();
        }
    }


    /**
     * Shows the stored profileImage0 to profileImage9 in field order with consecutive slot numbers
     * from 0; for example, stored fields 1 and 4 get slots 0 and 1. After each add, reorderViews
     * keeps the add button last.
     */
    private void loadImages(ParseObject object) {
        tempIndex = 0;
        for (int i = 0; i < 10; i++) {
            ParseFile file;
            if (object.get("profileImage" + i) != null) {
                String imgName = "profileImage" + i;
                WriteLog.Print("image name is " + imgName);
                file = (ParseFile) object.get(imgName);
                imgInfoObj.imgUrls.add(file.getUrl());
                linearLayout.addView(getView(file.getUrl(), tempIndex));
                tempIndex++;
                reorderViews(linearLayout);

            }
        }
        WriteLog.Print(tempIndex + " value of count before is " + count);
        // count takes the loaded total one second later, through a Handler bound to the calling
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WriteLog.Print(tempIndex + " value of count is " + count);
                count = tempIndex;
            }
        }, 1000);
    }

    /**
     * Moves the add button behind the newest image. With two children the button is first and the
     * image second, so the button goes to the end and the lone image's delete icon is hidden; the
     * catch covers a first child without one. With more, the button sits at childCount - 2, just
     * before the image appended last, so [img0, add, img1] becomes [img0, img1, add].
     */
    private void reorderViews(LinearLayout linearLayout) {
        WriteLog.Print("in reorder views ");
        int childCount = linearLayout.getChildCount();
        View childAt;
        if (childCount == 2) {
            WriteLog.Print("count ===== 2 ");
            childAt = linearLayout.getChildAt(0);
            linearLayout.removeViewAt(0);
            linearLayout.addView(childAt);
            try {
                linearLayout.getChildAt(0).findViewById(R.id.delete_img).setVisibility(View.GONE);
            } catch (Exception e) {

            }
        } else {
            WriteLog.Print("count ===== count  " + childCount);
            childAt = linearLayout.getChildAt(childCount - 2);
            linearLayout.removeViewAt(childCount - 2);
            linearLayout.addView(childAt);
        }
    }


    /**
     * Requires storage permission, since the result is written to external storage; without it a
     * warning dialog is shown instead. Camera maps to the negative button, gallery to the positive
     * one and cancel to the neutral one.
     */
    private void showChooserDialog() {
        if (!isPermissionGranted) {
            AppUtils.showWarningDialog(getActivity(), getActivity().getResources().getString(R.string.permission_denied), getActivity().getResources().getString(R.string.enable_permission));
            return;
        }
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setTitle("");
        build.setMessage(getActivity().getString(R.string.choose_img));

        build.setNeutralButton(getActivity().getResources().getString(R.string.cancel), null);

        build.setNegativeButton(getActivity().getString(R.string.camera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dispatchTakePictureIntent();
            }
        });
        build.setPositiveButton(getActivity().getString(R.string.gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choosePicture();
            }
        });
        build.show();
    }


    /**
     * On API 23 and up checks write access and, if missing, asks for it with request code 1 and
     * returns false; the answer arrives later through onRequestPermissionsResult and onResume.
     * Below 23 the permission is granted at install.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                isPermissionGranted = true;
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            isPermissionGranted = true;
            return true;
        }
    }


    @Override
    public void onDestroy() {
        // Removes the local image copies written by convertImgToFile.
        AppUtils.deleteRecursive(new File(Environment.getExternalStorageDirectory(), folder_main));
        super.onDestroy();
    }
}

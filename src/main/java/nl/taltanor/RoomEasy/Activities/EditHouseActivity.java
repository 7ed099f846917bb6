/*
 * Edits one house listing, held as a Parse object shared through RoomieApp.houseObject. onCreate
 * fills the form from the object's fields, and onPause writes the form back and queues a save
 * unless the house was deleted. Photos come from the camera or the gallery and are scaled so their
 * longer side is 1200 pixels. Each is uploaded as a Parse file under an "image" plus number key
 * and shown in a horizontal strip, where reorderViews keeps the add button as the last child. The
 * strip's views, the tagObjects map and the count field move together, because one integer tag
 * names an image's view, its delete button and its key. The date picker fragment shares the chosen
 * date and its label with the activity through static fields.
 */
package nl.taltanor.RoomEasy.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.Models.ArrayObject;
import nl.taltanor.RoomEasy.Models.TagObject;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.BitmapUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

/**
 * Acts as the click listener for the add button, the image thumbnails, the delete buttons, the
 * date and spinner rows and the delete button. It also listens for item selection on the
 * housemates and rent-period spinners.
 */
public class EditHouseActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "EditHouseActivity";
    /**
     * Option labels loaded from resources in onCreate. arrayHousemates and arrayPeriods are
     * indexed by spinner position in onItemSelected.
     */
    String[] arrayArea, arrayHouseType, arrayNoOfRooms, arrayHousemates, arrayPeriods;
    EditText edtAddress, edtPrice, edtCity, edtDescription;
    EditText edtDepositCosts, edtOneTimeCost, edtOwnerAso;
    Spinner spinnerHouseType, spinnerSurfaceArea, spinnerBedrooms, spinnerHousemates, spinnerRentPeriod;
    SwitchCompat switchForMen, switchForWomen, switchForStudents, switchForStarters, switchIncludeUtilities;
    static TextView txtAvailable;
    TextView txtHousemates;
    RelativeLayout availableDateLayout, rentPeriodLayout, housematesLayout;
    Button btnDelete;
    /**
     * Taken from RoomieApp.houseObject in onCreate. Every listener writes straight into it, so
     * field edits change the shared object before onPause saves it.
     */
    ParseObject houseObject;
    ProgressDialog progressDialog;
    ImageView addImage;
    LinearLayout linearLayout;
    /**
     * Set to true when the storage permission is seen as granted, in isStoragePermissionGranted,
     * onResume or onRequestPermissionsResult. No code here sets it back to false.
     * showChooserDialog refuses to open while it is false.
     */
    boolean isPermissionGranted;
    /**
     * Set by the delete callbacks before finish(). The onPause that follows then skips writing the
     * form back into a deleted object.
     */
    boolean isHouseDeleted;
    private Spinner spinnerCurrency;
    /**
     * Maps a currency's display name, as shown in the spinner, to the code stored on the house.
     * setData builds it, and onPause uses the spinner's selected text as the key.
     */
    private Map<String, String> curMap;
    private LinearLayout llChars, llChars1;
    private RadioGroup rgComposition;
    private RadioGroup rgSocial;
    private RadioGroup rgActivities;
    private RadioGroup rgEat;
    /**
     * Indexes of the checked characteristic boxes, kept in sync by each box's change listener.
     * onPause stores this list as "characteristics".
     */
    private LinkedList<Integer> boxesChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_edit_house);
        // A recreated instance closes without its form: after process death the shared house is
        // gone.
        if (savedInstanceState != null) {
            Toast.makeText(this, "SAVED INSTANCE NOT NULL", Toast.LENGTH_LONG).show();
            return;
        }

        // From here on the method assumes the shared object is non-null, since nearly every line
        // below dereferences it.
        houseObject = RoomieApp.houseObject;

        arrayArea = getResources().getStringArray(R.array.arr_area);
        arrayHouseType = getResources().getStringArray(R.array.arr_house_type);
        arrayNoOfRooms = getResources().getStringArray(R.array.arr_no_rooms);
        arrayHousemates = getResources().getStringArray(R.array.arr_housemates);
        arrayPeriods = getResources().getStringArray(R.array.arr_periods);

        rgComposition = (RadioGroup) findViewById(R.id.rg_composition);
        rgSocial = (RadioGroup) findViewById(R.id.rg_social);
        rgActivities = (RadioGroup) findViewById(R.id.rg_activities);
        rgEat = (RadioGroup) findViewById(R.id.rg_eat_together);
        setUpRadioGroups();

        llChars = (LinearLayout) findViewById(R.id.ll_chars);
        llChars1 = (LinearLayout) findViewById(R.id.ll_chars1);
        setUpCheckBoxes();

        AppUtils.setupParent(this.findViewById(android.R.id.content), this);

        // Static, so the static DatePickerFragment can format dates with it.
        context = this;
        edtDepositCosts = (EditText) findViewById(R.id.deposit);
        edtOneTimeCost = (EditText) findViewById(R.id.time_cost);
        edtOwnerAso = (EditText) findViewById(R.id.owner_asso);
        edtPrice = (EditText) findViewById(R.id.seekbar_value_per_month);
        txtHousemates = (TextView) findViewById(R.id.noOfHousemates);
        txtRentPeriod = (TextView) findViewById(R.id.txtRentPeriod);
        spinnerCurrency = (Spinner) findViewById(R.id.spinner_currency);

        // Tracks how many decimals the price holds, in charCount, and caps the field's length once
        // two decimals are typed.
        edtPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    final String presentText = edtPrice.getText().toString();
                    // A new key listener is installed on every non-empty change. A delete key
                    // press undoes the cap by setting a 100-character limit and reduces the
                    // decimal count.
                    edtPrice.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                                charCount--;
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(100);
                                edtPrice.setFilters(fArray);
                            }
                            return false;
                        }
                    });

                    // Without a dot there are no decimals to count.
                    if (presentText.charAt(s.length() - 1) == '.') {
                        charCount = 0;
                    } else if (presentText.indexOf('.') < 0) {
                        charCount = -1;
                    }

                    // Limit input to two digits after the decimal point
                    if (charCount >= 0) {
                        // Worked case: typing "12." sets charCount to 0, then it is incremented to
                        // 1. "12.5" raises it to 2. At "12.50" the value 2 installs a LengthFilter
                        // of 5 characters, the current length, so no third decimal fits.
                        if (charCount == 2) {
                            InputFilter[] fArray = new InputFilter[1];
                            fArray[0] = new InputFilter.LengthFilter(s.length());
                            edtPrice.setFilters(fArray);
                        }
                        charCount++;
                    }
                }
            }
        });

        switchIncludeUtilities = (SwitchCompat) findViewById(R.id.switch_for_utility);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Static and shared with DatePickerFragment. onPause writes it back as
        // "availableFromDate", so an unchanged date is saved as loaded.
        selectedDate = houseObject.getDate("availableFromDate");
        // Static, so the static showDatePickerDialog can show the fragment without an activity
        // reference.
        fragmentManager = getSupportFragmentManager();
        btnDelete = (Button) findViewById(R.id.btn_next);
        btnDelete.setOnClickListener(this);
        btnShare = (Button) findViewById(R.id.btn_share);
        // Shares a link to the house's public page, built from its object id. The id is an empty
        // string when there is no house object.
        btnShare.setOnClickListener(view -> {
            String idStr = "";
            if (houseObject != null) {
                idStr = houseObject.getObjectId();
            }

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(String.format("https://www.housing-app.example/woning/%s", idStr)))
                    .setContentTitle(String.format(getString(R.string.share_house_text), String.format("www.housing-app.example/woning/%s", idStr)))
                    .build();

            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content, ShareDialog.Mode.FEED);
        });
        linearLayout = (LinearLayout) findViewById(R.id.grid_layout);
        availableDateLayout = (RelativeLayout) findViewById(R.id.available_date_layout);
        rentPeriodLayout = (RelativeLayout) findViewById(R.id.rent_period_layout);
        housematesLayout = (RelativeLayout) findViewById(R.id.housemate_layout);
        availableDateLayout.setOnClickListener(this);
        rentPeriodLayout.setOnClickListener(this);
        housematesLayout.setOnClickListener(this);
        edtAddress = (EditText) findViewById(R.id.address);
        edtCity = (EditText) findViewById(R.id.city);
        edtDescription = (EditText) findViewById(R.id.description_field);
        // Stops the scrolling parent from taking drags while the multiline description is touched,
        // so the field itself can scroll. On ACTION_UP the parent may intercept again. Returning
        // false lets the EditText handle the touch as usual.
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
        txtAvailable = (TextView) findViewById(R.id.available);
        switchForMen = (SwitchCompat) findViewById(R.id.switch_for_men);
        switchForWomen = (SwitchCompat) findViewById(R.id.switch_for_women);
        switchForStudents = (SwitchCompat) findViewById(R.id.switch_for_students);
        switchForStarters = (SwitchCompat) findViewById(R.id.switch_for_starters);
        spinnerHouseType = (Spinner) findViewById(R.id.housetype_spinner);
        spinnerSurfaceArea = (Spinner) findViewById(R.id.surface_area_spinner);
        spinnerHousemates = (Spinner) findViewById(R.id.spinner_housemates);
        spinnerRentPeriod = (Spinner) findViewById(R.id.spinner_rent_period);
        // The add button is added to the strip before loadImages. reorderViews relies on it being
        // the child just before each newly appended image.
        addImage = new ImageView(this);
        addImage.setImageDrawable(this.getResources().getDrawable(R.drawable.add_img));
        addImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.square_red_border));
        linearLayout.addView(addImage);
        addImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        addImage.setOnClickListener(this);

        addImage.requestLayout();
        // Adds one thumbnail per stored image key and moves the add button behind each of them.
        loadImages(houseObject);
        // Shows today's date first. setData and the delayed runnable below replace it with the
        // stored from-date when the house has one.
        setCurrentDate();

        // Each switch writes its flag into the house at once. The listeners are attached before
        // setChecked below, so loading the values also re-puts them unchanged.
        switchForMen.setOnCheckedChangeListener((buttonView, isChecked) -> houseObject.put("availableForMen", isChecked));

        switchForWomen.setOnCheckedChangeListener((buttonView, isChecked) -> houseObject.put("availableForWomen", isChecked));

        switchForStudents.setOnCheckedChangeListener((buttonView, isChecked) -> houseObject.put("availableForStudents", isChecked));

        switchForStarters.setOnCheckedChangeListener((buttonView, isChecked) -> houseObject.put("availableForStarters", isChecked));

        // The listener is attached in a posted runnable, so it runs after the setSelection call
        // below has already happened.
        spinnerHousemates.post(() -> spinnerHousemates.setOnItemSelectedListener(EditHouseActivity.this));

        // The stored housemate count is used as a spinner position, and is also shown raw in
        // txtHousemates two lines further down.
        spinnerHousemates.setSelection(houseObject.getInt("numberOfHouseMates"));
        spinnerRentPeriod.post(() -> spinnerRentPeriod.setOnItemSelectedListener(EditHouseActivity.this));
        periodPosition = houseObject.getInt("rentPeriod");
        // A stored period index outside the array leaves the spinner and label at their defaults,
        // while periodPosition keeps the stored value for onPause.
        if (periodPosition < arrayPeriods.length) {
            spinnerRentPeriod.setSelection(periodPosition);
            txtRentPeriod.setText(arrayPeriods[periodPosition]);
        }
        txtHousemates.setText(houseObject.getInt("numberOfHouseMates") + "");
        // One second later the stored from-date is shown again, if set, over whatever the label
        // holds by then.
        new Handler().postDelayed(() -> {
            WriteLog.Print("house type is " + houseObject.getDate("availableToDate"));
            if (houseObject.get("availableFromDate") != null) {
                txtAvailable.setText(AppUtils.convertDateDeviceFormat(houseObject.getDate("availableFromDate"), EditHouseActivity.this));
            }
        }, 1000);
        WriteLog.Print("house type222 is " + houseObject.getDate("availableToDate"));
        edtAddress.setText(houseObject.getString("address"));
        edtCity.setText(houseObject.getString("city"));
        switchForMen.setChecked(houseObject.getBoolean("availableForMen"));
        switchForWomen.setChecked(houseObject.getBoolean("availableForWomen"));
        switchForStudents.setChecked(houseObject.getBoolean("availableForStudents"));
        switchForStarters.setChecked(houseObject.getBoolean("availableForStarters"));
        edtDescription.setText(houseObject.getString("description"));
        // Parse's getBoolean gives false for a missing key. Putting the value back makes a missing
        // flag an explicit false.
        houseObject.put("includesUtilityCosts", houseObject.getBoolean("includesUtilityCosts"));
        WriteLog.Print("price is " + houseObject.getInt("price"));

        housePrice = houseObject.getInt("price");
        switchIncludeUtilities.setOnCheckedChangeListener((buttonView, isChecked) -> houseObject.put("includesUtilityCosts", isChecked));
        // Called for its side effect: it sets isPermissionGranted, or asks the user for the
        // permission.
        this.isStoragePermissionGranted();
        setData();
        AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_EDIT_HOUSE);
    }

    /**
     * The first five characteristics go to the first row and the next four to the second. Both
     * resource arrays need at least nine entries, in the same order.
     */
    private void setUpCheckBoxes() {
        boxesChecked = new LinkedList<>();
        String[] arrChars = getResources().getStringArray(R.array.arr_characteristics);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.arr_characteristics_ic);
        for (int i = 0; i < 5; i++) {
            addCheckBoxToView(i, arrChars[i], typedArray.getDrawable(i), llChars);
        }
        for (int i = 5; i < 9; i++) {
            addCheckBoxToView(i, arrChars[i], typedArray.getDrawable(i), llChars1);
        }
        typedArray.recycle();
    }

    /**
     * Inflates one characteristic row. The whole row toggles the checkbox, and the check state
     * tints the icon and label with the accent or the gray color.
     */
    private void addCheckBoxToView(int index, String option, Drawable drawable, LinearLayout parent) {
        List<Integer> characteristics = houseObject.getList("characteristics");
        View v = getLayoutInflater().inflate(R.layout.layout_check_box, null);
        CheckBox cb = (CheckBox) v.findViewById(R.id.cb);
        ImageView imageView = (ImageView) v.findViewById(R.id.iv_icon);
        TextView tvOption = (TextView) v.findViewById(R.id.tv_option);
        imageView.setImageDrawable(drawable);
        imageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.app_dark_gray, null));
        tvOption.setText(option);
        cb.setTag(index);
        // A click anywhere on the row is forwarded to the checkbox, which fires the change
        // listener below.
        v.setOnClickListener(view -> cb.performClick());
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                boxesChecked.add((Integer) cb.getTag());
                imageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
                tvOption.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            }
            else {
                // getTag() is typed Object, so this calls LinkedList.remove(Object) and removes
                // the index value rather than the element at that position.
                boxesChecked.remove(cb.getTag());
                imageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.app_dark_gray, null));
                tvOption.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_dark_gray, null));
            }
        });
        parent.addView(v);
        // The stored state is applied after the listener is set, so a preset box also adds its
        // index to boxesChecked and gets its accent tint.
        if (characteristics != null && !characteristics.isEmpty()) {
            if (characteristics.contains(index)) {
                cb.setChecked(true);
            }
        }
    }

    /**
     * Builds one radio button per resource label in each of the four groups, and checks the one
     * whose position equals the stored index.
     */
    private void setUpRadioGroups() {
        String[] arrComposition = getResources().getStringArray(R.array.arr_composition);
        String[] arrSocial = getResources().getStringArray(R.array.arr_social);
        String[] arrActivities = getResources().getStringArray(R.array.arr_activities);
        String[] arrEat = getResources().getStringArray(R.array.arr_eat_together);

        // Parse's getInt yields 0 for a missing key. The get(...) != null checks below stop a
        // missing answer from preselecting the first button.
        Integer comp = houseObject.getInt("composition");
        Integer social = houseObject.getInt("social");
        Integer activities = houseObject.getInt("activities");
        Integer eat = houseObject.getInt("eatTogether");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < arrComposition.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(arrComposition[i]);
            rgComposition.addView(radioButton, layoutParams);
            if (comp == i && houseObject.get("composition") != null) {
                radioButton.setChecked(true);
            }
        }
        for (int i = 0; i < arrSocial.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(arrSocial[i]);
            rgSocial.addView(radioButton, layoutParams);
            if (social == i && houseObject.get("social") != null) {
                radioButton.setChecked(true);
            }
        }
        for (int i = 0; i < arrActivities.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(arrActivities[i]);
            rgActivities.addView(radioButton, layoutParams);
            if (activities == i && houseObject.get("activities") != null) {
                radioButton.setChecked(true);
            }
        }
        for (int i = 0; i < arrEat.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(arrEat[i]);
            rgEat.addView(radioButton, layoutParams);
            if (eat == i && houseObject.get("eatTogether") != null) {
                radioButton.setChecked(true);
            }
        }
    }

    /**
     * Shows a toast for the first of the four groups with nothing checked and returns false. It
     * returns true only when all four have a selection.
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

    /**
     * Returns the checked button's position within its group. With nothing checked the id is -1,
     * no child matches, and indexOfChild gives -1, which onPause would store.
     */
    private int getSelectedIndex(RadioGroup radioGroup) {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        RadioButton button = (RadioButton) radioGroup.findViewById(selectedId);
        return radioGroup.indexOfChild(button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                isPermissionGranted = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            isPermissionGranted = true;
        }
    }

    int housePrice;

    @Override
    public void onClick(View v) {
        if (v == addImage) {
            // Adding ends an earlier replacement that was cancelled.
            if (tagObj != null) tagObj.isEdit = false;
            showChooserDialog();
        } else if (v.getId() == R.id.grid_img) {
            WriteLog.Print("Edit tag is  " + v.getTag());
            imgInfoObj.tag = (Integer) v.getTag();
            imgInfoObj.isEdit = true;
            TagObject editedImage = tagObjects.get(v.getTag());
            editedImage.isEdit = true;
            tagObj = editedImage;
            showChooserDialog();
        } else if (v.getId() == R.id.delete_img) {

            int viewTag = (int) v.getTag();
            int viewIndex = -1;
            // Image containers are tagged with the image tag plus 10
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View view = linearLayout.getChildAt(i);
                WriteLog.Print("tag is  " + view.getTag());
                if (view.getTag() != null && (int) view.getTag() == viewTag + 10) {
                    WriteLog.Print("found " + i);
                    viewIndex = i;
                }
            }
            if (viewIndex >= 0) {
                linearLayout.removeViewAt(viewIndex);
            }
            WriteLog.Print("removed " + viewIndex);

            // With one image left, its delete button is hidden. Otherwise the image just before
            // the add button shows its delete button again.
            if (linearLayout.getChildCount() == 2) {
                linearLayout.getChildAt(0).findViewById(R.id.delete_img).setVisibility(View.GONE);
            } else if (linearLayout.getChildCount() > 2) {
                linearLayout.getChildAt(linearLayout.getChildCount() - 2).findViewById(R.id.delete_img).setVisibility(View.VISIBLE);
            }

            // A strip holding only the add button means no images remain, so numbering restarts at
            // 0.
            if (linearLayout.getChildCount() == 1) {
                tagObj.isEdit = false;
                count = 0;
            } else {
                count--;
            }

            // Removes the image key from the house, saves in the background and forgets the
            // TagObject.
            houseObject.remove("image" + viewTag);
            houseObject.saveInBackground();
            tagObjects.remove(viewTag);
        } else if (v == availableDateLayout) {
            showDatePickerDialog();
        } else if (v == rentPeriodLayout) {
            // Tapping the row opens the hidden spinner's popup, and the choice comes back through
            // onItemSelected.
            spinnerRentPeriod.performClick();
        } else if (v == housematesLayout) {
            spinnerHousemates.performClick();
        } else if (v == btnDelete) {
            deleteHouse();
        }
    }

    private int periodPosition = 0;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == spinnerHousemates.getId()) {
            txtHousemates.setText(arrayHousemates[position]);
        } else if (parent.getId() == spinnerRentPeriod.getId()) {
            txtRentPeriod.setText(arrayPeriods[position]);
            periodPosition = position;
        }
    }

    private boolean spinnerInit = true;

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    static FragmentManager fragmentManager;

    /**
     * Static so that it can be called without an instance. It needs fragmentManager to have been
     * set in onCreate.
     */
    public static void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(fragmentManager, "datePicker");
    }

    /**
     * Formats today's date with the fixed "MMM dd, yyyy" pattern, unlike the device-format dates
     * shown elsewhere.
     */
    private void setCurrentDate() {
        final String displayFormat = "MMM dd, yyyy";
        txtAvailable.setText(AppUtils.getCurrentDateTime(displayFormat));
    }

    static final int REQUEST_IMAGE_CAPTURE = 2;


    /**
     * Has the camera write the full-size photo to the temp file URI, which onActivityResult reads
     * back. Nothing starts if no app can handle the capture intent.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getTempFileUri(this));
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void choosePicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent pictureIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WriteLog.Print("greater than lollipop " + Build.VERSION.SDK_INT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), PICK_IMAGE_REQUEST);
        } else {
            WriteLog.Print("not greater than lollipop " + Build.VERSION.SDK_INT);
            startActivityForResult(Intent.createChooser(pictureIntent, getString(R.string.select_picture)), PICK_IMAGE_REQUEST);
        }
    }

    /**
     * Scales both sides by one ratio so the longer side equals maxImageSize. Smaller images are
     * enlarged too. For example, 4000x3000 with 1200 gives ratio min(0.3, 0.4) = 0.3 and a
     * 1200x900 result, while 600x400 gives ratio 2 and 1200x800.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    private Bitmap imageBitmap;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            try {
                final File tempFile = AppUtils.getTempFile(EditHouseActivity.this);
                imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), AppUtils.getTempFileUri(this, tempFile));
                ExifInterface ei = new ExifInterface(tempFile.getPath());
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // Camera photos carry their rotation in EXIF, so the bitmap is turned upright
                // before scaling. Other orientation values, including undefined, leave it as read.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 270);
                        break;
                }
            } catch (Exception e) {
                // The picture could not be read, so none is added (nor the previous capture).
                e.printStackTrace();
                return;
            }

            // Scaling runs off the UI thread, and the result is handed back to it with
            // runOnUiThread.
            Thread th = new Thread(() -> {
                imageBitmap = scaleDown(imageBitmap, 1200, true);
                runOnUiThread(() -> convertImgToFile(imageBitmap));
            });
            th.start();
        }
        // The gallery path decodes and scales on the calling thread. A missing intent or URI is
        // ignored, and decode errors are only printed.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            WriteLog.Print(data.getData() + "");

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                WriteLog.Print("Image height width after from gallary is " + bitmap.getHeight() + " width = " + bitmap.getWidth());
                convertImgToFile(scaleDown(bitmap, 1200, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (validateOptions()) {
            super.onBackPressed();
        }
    }

    /**
     * The tag and key number given to the next added image. loadImages sets it one second after
     * start, and adds and deletes move it up or down.
     */
    int count;

    @Override
    public void onPause() {
        super.onPause();

        if (!isHouseDeleted) {
            try {
                // Replacing the comma accepts decimal-comma input, so "12,50" is stored as 12.5.
                // Nothing is saved when the price field is empty or no number, such as "."; the
                // user gets a toast instead.
                houseObject.put("price", Float.parseFloat(edtPrice.getText().toString().replace(",", ".")));
                // Looks up the code for the spinner's displayed name in curMap, which setData
                // built.
                houseObject.put("currency", curMap.get(spinnerCurrency.getSelectedItem().toString()));
                houseObject.put("deposit", AppUtils.getIntValue(edtDepositCosts.getText().toString().trim()));
                houseObject.put("oneTimeCosts", AppUtils.getIntValue(edtOneTimeCost.getText().toString().trim()));
                houseObject.put("monthlyOwnersAssociationCosts", AppUtils.getIntValue(edtOwnerAso.getText().toString().trim()));
                // Each group's checked position is stored as an integer, and nothing checked gives
                // -1.
                houseObject.put("composition", getSelectedIndex(rgComposition));
                houseObject.put("social", getSelectedIndex(rgSocial));
                houseObject.put("activities", getSelectedIndex(rgActivities));
                houseObject.put("eatTogether", getSelectedIndex(rgEat));
                houseObject.put("characteristics", boxesChecked);
                houseObject.put("description", edtDescription.getText().toString());
                houseObject.put("availableFromDate", selectedDate);
                houseObject.put("rentPeriod", periodPosition);
                // The label holds a spinner entry, so the housemate entries must be numeric. A
                // non-numeric one also reaches the catch below, and then nothing is saved.
                houseObject.put("numberOfHouseMates", Integer.valueOf(txtHousemates.getText().toString()));
                houseObject.saveEventually();
            } catch (NumberFormatException e) {
                Toast.makeText(EditHouseActivity.this, R.string.enter_price, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks for confirmation in a warning dialog. On confirm it shows a non-cancelable progress
     * dialog while the house is deleted, and each delete callback closes the activity.
     */
    private void deleteHouse() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.delete_house_title))
                .setContentText(getString(R.string.delete_house))
                .setConfirmText(getString(R.string.yes_continue))
                .setCancelText(getString(R.string.nope_sorry))
                .setConfirmClickListener((dialog) -> {
                    progressDialog.setMessage(getString(R.string.deleting));
                    progressDialog.show();
                    dialog.dismissWithAnimation();
                    try {
                        runOnUiThread(() -> houseObject.deleteEventually(e -> {
                            WriteLog.Print("deleted house in eventually");
                            progressDialog.dismiss();
                            // The flag is set before finish() so that the onPause it triggers
                            // skips re-saving the house.
                            isHouseDeleted = true;
                            finish();
                        }));
                        WriteLog.Print("about to delete in backgtroun");
                        houseObject.deleteInBackground(e -> {
                            WriteLog.Print("deleted house in background");
                            progressDialog.dismiss();
                            isHouseDeleted = true;
                            finish();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });

        sweetAlertDialog.show();
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, uploads it as a Parse file and also writes it to
     * a timestamped temp file. It then updates the strip: it reloads the tapped thumbnail in edit
     * mode, or appends a new one.
     */
    private void convertImgToFile(final Bitmap bitmap) {
        WriteLog.Print("Image height width in convertImgToFile is " + bitmap.getHeight() + " width = " + bitmap.getWidth());
        Thread thread = new Thread(() -> {
            try {
                if (tagObj == null) {
                    tagObj = new TagObject();
                }
                File myDir = new File(Environment.getExternalStorageDirectory(), folder_main);
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                File myUniqueFile = null;
                // The temp name holds the current time in milliseconds plus the tag, so repeated
                // uploads for one tag get distinct files.
                if (tagObj.isEdit) {
                    myUniqueFile = new File(myDir.getPath(), System.currentTimeMillis() + "profileimg" + tagObj.viewTag + ".tmp");
                } else {
                    myUniqueFile = new File(myDir.getPath(), System.currentTimeMillis() + "profileimg" + count + ".tmp");
                }
                myUniqueFile.createNewFile();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                // In the edit path the upload overwrites the existing image key for the tapped
                // view; otherwise a new image is added. The key is fixed now, as tagObj changes
                // with the next image.
                final int viewTag = tagObj.isEdit ? tagObj.viewTag : count;
                if (tagObj.isEdit) {
                    WriteLog.Print("edit  is  " + tagObj.viewTag);
                    tagObj.byteArray = byteArray;
                    ParseFile file = new ParseFile("image" + tagObj.viewTag + ".jpg", byteArray);
                    WriteLog.Print("about to save image edit .. " + tagObj.viewTag);
                    file.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            WriteLog.Print(file.getUrl() + " image saved in edit .. image" + tagObj);
                            if (e == null) {
                                houseObject.put("image" + viewTag, file);
                                houseObject.saveEventually();
                            }
                        }
                    });
                } else {

                    tagObj = new TagObject();
                    tagObj.byteArray = byteArray;
                    ParseFile file = new ParseFile("image" + count + ".jpg", byteArray);
                    WriteLog.Print("about to save image .. " + count);
                    file.saveInBackground(new SaveCallback() {
                        public void done(ParseException e) {
                            WriteLog.Print(file.getUrl() + " image saved .. image" + tagObj.viewTag);
                            if (e == null) {
                                houseObject.put("image" + viewTag, file);
                                houseObject.saveEventually();
                            }
                        }
                    });
                }

                // The bytes are written locally as well, because Picasso shows the new thumbnail
                // from this file rather than from the upload.
                try (FileOutputStream fos = new FileOutputStream(myUniqueFile)) {
                    fos.write(byteArray);
                    fos.flush();
                }
                tagObj.file = myUniqueFile;
                // View changes must run on the UI thread. In edit mode the thumbnail is found by
                // the tag saved in imgInfoObj at the tap, and both edit flags are then cleared.
                runOnUiThread(() -> {
                    if (tagObj.isEdit) {
                        WriteLog.Print(tagObj.viewTag + " -- tag is img  " + imgInfoObj.tag);
                        ImageView imgView = linearLayout.findViewWithTag(imgInfoObj.tag);
                        Picasso.with(context).load(tagObj.file).fit().centerCrop().into(imgView);
                        imgInfoObj.isEdit = false;
                        tagObj.isEdit = false;
                    } else {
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

    int tempIndex = 0;
    ArrayObject imgInfoObj = new ArrayObject();

    static Context context;
    private int PICK_IMAGE_REQUEST = 3;

    /**
     * Builds a thumbnail for a freshly chosen image. It reuses the current tagObj, set up by
     * convertImgToFile, records the view references and tag in it, and registers it in tagObjects.
     */
    private View getView(File file, int tag) {
        View v = LayoutInflater.from(EditHouseActivity.this).inflate(R.layout.layout_grid_view, null);
        v.setTag(tag + 10);
        ImageView imageView = (ImageView) v.findViewById(R.id.grid_img);
        imageView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        WriteLog.Print("Tag file is " + tag);
        imageView.setTag(tag);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageView deleteView = (ImageView) v.findViewById(R.id.delete_img);
        deleteView.setTag(tag);
        imageView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // Hides every delete button already in tagObjects before this tag is added, which leaves only
        // the newest image deletable.
        HideDeleteImage();
        // tagObj is filled after HideDeleteImage, so the new image's delete button stays visible
        // while earlier ones are hidden.
        tagObj.viewTag = tag;
        tagObj.deleteImg = deleteView;
        tagObj.imgView = imageView;
        tagObjects.put(tag, tagObj);
        Picasso.with(EditHouseActivity.this).load(file).fit().centerCrop().into(imageView);
        return v;
    }

    /**
     * Builds a thumbnail for an image already stored on the house. It creates a new TagObject that
     * keeps the remote URL, sizes the view as a square and loads the image through Picasso.
     */
    private View getView(String imgurl, int tag) {
        View v = LayoutInflater.from(EditHouseActivity.this).inflate(R.layout.layout_grid_view, null);
        v.setTag(tag + 10);
        ImageView imageView = (ImageView) v.findViewById(R.id.grid_img);
        imageView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        imageView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.add_img_height);
        imageView.requestLayout();
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        WriteLog.Print("Tag url is " + tag);
        imageView.setTag(tag);
        ImageView deleteView = (ImageView) v.findViewById(R.id.delete_img);
        deleteView.setTag(tag);
        imageView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        HideDeleteImage();
        // A fresh TagObject per stored image, so each map entry owns its own delete and image
        // views.
        tagObj = new TagObject();
        tagObj.viewTag = tag;
        tagObj.deleteImg = deleteView;
        tagObj.imgView = imageView;
        tagObj.imgUrl = imgurl;
        tagObjects.put(tag, tagObj);
        Picasso.with(EditHouseActivity.this).load(imgurl).fit().centerCrop().into(imageView);
        return v;
    }

    ArrayObject imageInfo = new ArrayObject();

    /**
     * Scans the keys image0 to image9 and adds a thumbnail for each one present. Tags are given in
     * sequence, so image0 and image3 become tags 0 and 1.
     */
    private void loadImages(ParseObject po) {
        final String keyName = "image";
        tempIndex = 0;
        for (int i = 0; i < 10; i++) {
            if (po.get(keyName + i) != null) {
                final ParseFile file = ((ParseFile) po.get(keyName + i));
                imageInfo.imgUrls.add(file.getUrl());
                linearLayout.addView(getView(file.getUrl(), tempIndex));
                tempIndex++;
                reorderViews(linearLayout);
            }
        }
        Handler handler = new Handler();
        // count takes the number of loaded images one second later. Until then it keeps its
        // earlier value.
        handler.postDelayed(() -> count = tempIndex, 1000);
    }

    /**
     * Fills the cost fields, the utility switch, the currency, the price and the from-date from
     * the house.
     */
    private void setData() {
        switchIncludeUtilities.setChecked(houseObject.getBoolean("includesUtilityCosts"));
        edtDepositCosts.setText(AppUtils.getNonNullValue(houseObject, "deposit"));
        edtOneTimeCost.setText(AppUtils.getNonNullValue(houseObject, "oneTimeCosts"));
        edtOwnerAso.setText(AppUtils.getNonNullValue(houseObject, "monthlyOwnersAssociationCosts"));
        try {
            List<String> arrCurrency = Arrays.asList(getResources().getStringArray(R.array.arr_currencies));
            List<String> arrCurrencyName = Arrays.asList(getResources().getStringArray(R.array.arr_currencies_entries));
            // The two currency arrays are paired by index, mapping display name to code. The names
            // array must be at least as long as the codes array.
            curMap = new HashMap<>();
            for (int i = 0; i < arrCurrency.size(); i++) {
                curMap.put(arrCurrencyName.get(i), arrCurrency.get(i));
            }
            String houseCurrency = houseObject.getString("currency");

            edtPrice.setText(AppUtils.getPlainPrice(houseObject.get("price")));

            // A house with no currency is treated as "EUR". If the code is not in the array, the
            // spinner stays at its default position.
            for (String cur : arrCurrency) {
                if (houseCurrency == null) {
                    houseCurrency = "EUR";
                }
                if (cur.equals(houseCurrency)) {
                    spinnerCurrency.setSelection(arrCurrency.indexOf(cur));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (houseObject.get("availableFromDate") != null) {
            txtAvailable.setText(AppUtils.convertDateDeviceFormat(houseObject.getDate("availableFromDate"), this));
        }
    }

    /**
     * INVISIBLE keeps each delete button's space in the layout. Only the strip entries hidden
     * through reorderViews and onClick use GONE.
     */
    private void HideDeleteImage() {
        for (Map.Entry<Integer, TagObject> entry : tagObjects.entrySet()) {
            System.out.println(entry.getKey() + " = " + entry.getValue());
            entry.getValue().deleteImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static, so the fragment system can recreate it. It reaches the activity only through the
     * static txtAvailable, context and selectedDate.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The dialog opens at today's date, not at the stored from-date.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            WriteLog.Print("date set");
            txtAvailable.setText(AppUtils.convertDateDeviceFormat(AppUtils.getDate(year, month, day), context));
            // The date is only kept in the static field here. It reaches the house when onPause
            // next runs.
            selectedDate = AppUtils.getDate(year, month, day);

        }
    }

    /**
     * Folder under external storage that holds the temporary JPEG copies. onDestroy deletes it.
     */
    static final String folder_main = "TempCacheFolder";
    /**
     * The image being added or replaced. onClick sets it in edit mode for a replacement, and
     * convertImgToFile and getView fill it for a new image.
     */
    TagObject tagObj;
    /**
     * -1 means the price has no decimal point. Otherwise it counts the typed decimals, as
     * described in the price watcher.
     */
    int charCount = -1;
    /**
     * Static, so the date picker fragment and the activity share it.
     */
    static Date selectedDate;
    /**
     * Keyed by image tag. The TreeMap keeps entries in tag order for HideDeleteImage.
     */
    Map<Integer, TagObject> tagObjects = new TreeMap<>();
    /**
     * Called right after a view is appended. It moves the add button, then just before the new
     * view, to the end so it stays the last child.
     */
    private void reorderViews(LinearLayout layout) {
        int childCount = layout.getChildCount();
        // Two children means one image plus the add button. After the swap, that only image has
        // its delete button removed from layout.
        if (childCount == 2) {
            View v = layout.getChildAt(0);
            layout.removeViewAt(0);
            layout.addView(v);
            try {
                layout.getChildAt(0).findViewById(R.id.delete_img).setVisibility(View.GONE);
            } catch (Exception e) {
            }

        } else {
            View v = layout.getChildAt(childCount - 2);
            layout.removeViewAt(childCount - 2);
            layout.addView(v);
        }
    }

    /**
     * Requires the storage permission flag. Otherwise it warns and returns. Camera and gallery are
     * offered as the negative and positive buttons.
     */
    private void showChooserDialog() {
        if (!isPermissionGranted) {
            AppUtils.showWarningDialog(this, getResources().getString(R.string.permission_denied), getResources().getString(R.string.enable_permission));
            return;
        }
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage(getString(R.string.choose_img));
        alert.setNeutralButton(getResources().getString(R.string.cancel), null);
        alert.setNegativeButton(getString(R.string.camera), (dialog, which) -> dispatchTakePictureIntent());
        alert.setPositiveButton(getString(R.string.gallery), (dialog, which) -> {
            choosePicture();
        });
        alert.show();
    }

    /**
     * Before API 23 the permission is granted at install. From 23 up it is checked at runtime, and
     * if it is missing a request is made and false is returned.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                isPermissionGranted = true;
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                // The answer arrives in onRequestPermissionsResult, which sets the flag if the
                // permission was granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            isPermissionGranted = true;
            return true;
        }
    }


    TextView txtRentPeriod;
    Button btnShare;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.deleteRecursive(new File(Environment.getExternalStorageDirectory(), folder_main));
    }
}

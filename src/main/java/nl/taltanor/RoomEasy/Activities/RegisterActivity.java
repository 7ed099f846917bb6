/*
 * Runs a sign-up screen that collects email, password, names, birthday, gender and profile
 * pictures, then creates a Parse user with starting defaults. Pictures come from the camera or the
 * gallery into onActivityResult, which rotates and resizes them. convertImgToFile then writes a
 * temp file, puts a ParseFile under "profileImage" plus a slot number on the user, and adds or
 * refreshes a thumbnail in the image strip. A placeholder uploaded shortly after creation fills
 * slot 0. The count field, the shared tagObj and the tagObjects map tie each slot to its views, so
 * adds, edits and deletes all read and write them.
 */
package nl.taltanor.RoomEasy.Activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import nl.taltanor.RoomEasy.Models.ArrayObject;
import nl.taltanor.RoomEasy.Models.TagObject;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.UI.MySpinner;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.BitmapUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

/**
 * Serves as the click listener for both buttons, the birthday and gender labels, the add button
 * and every thumbnail and delete icon, so onClick tells them apart by identity or view id.
 */
public class RegisterActivity extends AppCompatActivity implements
        View.OnClickListener {
    private final String TAG = this.getClass().getName();
    /**
     * Name of the folder under external storage where picture temp files are written.
     */
    private static final String folder_main = "TempCacheFolder";
    /**
     * Camera results use code 2 and gallery results use PICK_IMAGE_REQUEST (3); onActivityResult
     * tells the two apart by these codes.
     */
    static final int REQUEST_IMAGE_CAPTURE = 2;
    EditText edtEmail;
    EditText edtFirstName;
    EditText edtLastName;

    EditText edtPassword;
    ArrayList<File> imgList = new ArrayList<>();
    private int PICK_IMAGE_REQUEST = 3;
    private ProgressDialog progressDialog;
    private LinearLayout linearLayout;
    private ImageView addImage;
    private LinkedList<ParseFile> images;
    /**
     * Placeholder upload made by savePlaceHolder; initImages reads its URL, so it runs only after
     * the save succeeds.
     */
    private ParseFile pfile;

    /**
     * Static so the static DatePickerFragment can write the chosen date into it; onCreate assigns
     * it again for each new activity.
     */
    static TextView txtBirthday;
    boolean isLandlord;
    private MySpinner spinner;
    TextView txtGender;
    /**
     * Starts at 3 to match the label gender_arr[2]; spinner position p stores p + 1, so positions
     * 0, 1 and 2 give 1, 2 and 3.
     */
    private int gender = 3;
    private ParseUser user;
    private Bitmap imageBitmap = null;
    /**
     * Static and shared with DatePickerFragment; setDefaultDate and formatDate write it, and
     * sign-up sends it as "birthday".
     */
    private static Date birthday;
    private ArrayObject imgInfoObj = new ArrayObject();
    /**
     * Maps a slot number to its views; as a TreeMap it is walked in slot order by HideDeleteImage.
     */
    private Map<Integer, TagObject> tagObjects = new TreeMap<Integer, TagObject>();
    private ImageView ivPhoto;
    RelativeLayout layoutBday;
    /**
     * Slot number for the next new picture: initImages sets it to 1, each added picture raises it,
     * a delete lowers it, and it returns to 0 once only the add button is left.
     */
    private int count;
    /**
     * Gates showChooserDialog; set from the permission checks in onCreate, onResume and
     * onRequestPermissionsResult.
     */
    private boolean isPermissionGranted;
    private int tempIndex = 0;
    /**
     * Static so the static showDatePickerDialog can show the picker fragment.
     */
    static FragmentManager fragmentManager;
    private Button btnCancel, btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);

        // finish() does not return from onCreate, so the rest of setup still runs; the recreated
        // activity simply closes afterwards.
        if (savedInstanceState != null)
            finish();

        setContentView(R.layout.activity_register);
        // The user object is filled in across the whole screen: picture slots are put on it as
        // they are chosen, and sign-up sends it at the end.
        user = new ParseUser();
        // When the permission is missing, this starts the system request; the answer arrives in
        // onRequestPermissionsResult and onResume.
        isStoragePermissionGranted();

        linearLayout = (LinearLayout) findViewById(R.id.grid_layout);

        edtEmail = (EditText) findViewById(R.id.email);
        edtFirstName = (EditText) findViewById(R.id.firstname);
        edtLastName = (EditText) findViewById(R.id.lastname);
        edtPassword = (EditText) findViewById(R.id.password);
        edtPassword.setTypeface(Typeface.DEFAULT);
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());
        txtBirthday = (TextView) findViewById(R.id.birthday);
        txtGender = (TextView) findViewById(R.id.gender);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        txtGender.setOnClickListener(this);
        txtBirthday.setOnClickListener(this);
        // Must follow the lookup of txtBirthday, since setDefaultDate writes the default date into
        // it.
        setDefaultDate();
        layoutBday = (RelativeLayout) findViewById(R.id.bday_layout);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // The add button is the strip's first child here; reorderViews moves it back to the end
        // each time a thumbnail is added.
        addImage = new ImageView(this);
        addImage.setImageResource(R.drawable.add_img);
        addImage.setBackgroundResource(R.drawable.square_red_border);
        addImage.setOnClickListener(this);
        linearLayout.addView(addImage);
        addImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        addImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.add_img_height);

        // The placeholder upload starts one second after creation; savePlaceHolder moves the
        // decoding and upload off the main thread.
        addImage.postDelayed(RegisterActivity.this::savePlaceHolder, 1000);

        spinner = (MySpinner) findViewById(R.id.spinner_gender);
        txtGender.setText(getResources().getStringArray(R.array.gender_arr)[2]);
        // Each selection shows gender_arr[position] as the label and stores position + 1 as the
        // gender.
        spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: " + position);
                txtGender.setText(getResources().getStringArray(R.array.gender_arr)[position]);
                gender = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fragmentManager = getSupportFragmentManager();
    }


    /**
     * Checks isShowing so that a second call does not show the dialog again.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        // dismiss() takes its window away before the activity can finish; showDialog can show
        // the same dialog again.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == ivPhoto)
            showChooserDialog();
        else if (v == txtBirthday) {
            showDatePickerDialog();
        } else if (v == txtGender) {
            spinner.performClick();
        } else if (v == btnConfirm) {
            validateFieldsAndProceed();
        } else if (v == btnCancel) {
            finish();
        } else if (v == addImage) {
            // Tapping the add button clears edit mode, so the next picture takes the new slot
            // count and does not overwrite the last edited slot.
            if (tagObj != null)
                tagObj.isEdit = false;
            showChooserDialog();
        } else if (v.getId() == R.id.grid_img) {
            WriteLog.Print("grid tag is  " + v.getTag());
            imgInfoObj.tag = (int) v.getTag();
            imgInfoObj.isEdit = true;
            TagObject tag = tagObjects.get(v.getTag()) != null ? tagObjects.get(v.getTag()) : new TagObject();
            tag.isEdit = true;
            tagObj = tag;
            showChooserDialog();
        } else if (v.getId() == R.id.delete_img) {
            // The delete icon carries the slot number, while its container carries slot + 10, so
            // deleting slot 2 searches for a child tagged 12.
            int tagTo_remove = (int) v.getTag();
            int indexToRemove = -1;
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View view = linearLayout.getChildAt(i);
                WriteLog.Print("tag is  " + view.getTag());
                if (view.getTag() != null && ((int) view.getTag()) == (tagTo_remove + 10)) {
                    WriteLog.Print("found " + i);
                    indexToRemove = i;
                }
            }
            // When no child matched, indexToRemove stays -1 and nothing is removed.
            if (indexToRemove > 0)
                linearLayout.removeViewAt(indexToRemove);
            WriteLog.Print("removed " + indexToRemove);
            // The add button is last, so with two children the single thumbnail loses its delete
            // icon; with more, the newest thumbnail, just before the add button, shows it.
            if (linearLayout.getChildCount() == 2)
                linearLayout.getChildAt(0).findViewById(R.id.delete_img).setVisibility(View.GONE);
            else if (linearLayout.getChildCount() > 2)
                linearLayout.getChildAt(linearLayout.getChildCount() - 2).findViewById(R.id.delete_img).setVisibility(View.VISIBLE);
            // One child means only the add button is left, so the next picture starts again at
            // slot 0.
            if (linearLayout.getChildCount() == 1) {
                tagObj.isEdit = false;
                count = 0;
            } else
                count--;
            // The slot's field is dropped from the user as well, so sign-up does not send the
            // deleted picture.
            tagObjects.remove(tagTo_remove);
            user.remove("profileImage" + tagTo_remove);
        }
    }

    /**
     * Checks again each time the screen comes back, such as after the user grants storage access;
     * this path only ever sets the flag to true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                isPermissionGranted = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since one permission is requested; a denial clears the
        // flag, and a grant is left to onResume to pick up.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission---: " + permissions[0] + "was " + grantResults[0]);
        } else {
            isPermissionGranted = false;
        }
    }

    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                isPermissionGranted = true;
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                // Uses request code 1; the answer comes back asynchronously, so this call returns
                // false even if the user then grants access.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            isPermissionGranted = true;
            return true;
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops; the password needs at
     * least 6 characters.
     */
    private void validateFieldsAndProceed() {
        if (!AppUtils.isValidEmail(edtEmail.getText().toString()))
            showValidationToast(R.string.enter_email);
        else if (edtPassword.getText().toString().length() < 6)
            showValidationToast(R.string.enter_pass);

        else if (edtFirstName.getText().toString().isEmpty())
            showValidationToast(R.string.enter_first_name);
        else if (edtLastName.getText().toString().isEmpty())
            showValidationToast(R.string.enter_last_name);

        else if (txtBirthday.getText().toString().isEmpty())
            showValidationToast(R.string.enter_birth);
        else if (txtGender.getText().toString().isEmpty())
            showValidationToast(R.string.enter_gender);
        else {
            // The progress dialog stays up until the sign-up callback hides it.
            showDialog();
            // The email serves as both the username and the email.
            user.setUsername(edtEmail.getText().toString());
            user.setEmail(edtEmail.getText().toString());
            user.setPassword(edtPassword.getText().toString());
            user.put("birthday", birthday);
            user.put("gender", gender);
            user.put("firstName", edtFirstName.getText().toString());
            user.put("lastName", edtLastName.getText().toString());
            // The "isTenant" extra picks the role; without it the user is marked as a landlord,
            // and only one of the two flags is ever set.
            if (getIntent().getBooleanExtra("isTenant", false))
                user.put("isTenant", true);
            else {
                user.put("isLandlord", true);
            }
            setDefaultPushValues(user);
            user.signUpInBackground(e -> {
                hideDialog();
                if (e == null) {
                    // The session that sign-up opens is ended at once; confirming the dialog then
                    // returns RESULT_OK to the caller and closes the screen.
                    if (ParseUser.getCurrentUser() != null)
                        ParseUser.logOut();
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.account_registered))
                            .setContentText(getString(R.string.verify_your_email))
                            .setConfirmText(getString(R.string.ok))
                            .setConfirmClickListener(sweetAlertDialog -> {
                                setResult(RESULT_OK);
                                finish();
                            })
                            .showCancelButton(false)
                            .show();
                } else {
                    // Falls back to getMessage when there is no localized text; the toast is shown
                    // only when one of the two is non-null.
                    String errorMsg = e.getLocalizedMessage();
                    if (errorMsg == null) errorMsg = e.getMessage();

                    if (errorMsg != null)
                        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Seeds the new account's settings and counters: a rent range of 0 to 1000, a distance of 5, 3
     * credits, 15 free tenant swipes and the current month from AppUtils.getMonth. A null user
     * gets nothing.
     */
    private void setDefaultPushValues(ParseUser user) {
        if (user != null) {
            user.put("pushOnNewMatch", true);
            user.put("pushOnNewChat", true);
            user.put("numberOfNewChatMessages", 0);
            user.put("numberOfNewMatches", 0);
            user.put("numberOfNewChatMessagesLandlord", 0);
            user.put("numberOfNewMatchesLandlord", 0);
            user.put("minimumRentAmount", 0);
            user.put("maximumRentAmount", 1000);
            user.put("maximumDistance", 5);
            user.put("credits", 3);
            user.put("isPremium", false);
            user.put("freeTenantSwipes", 15);
            user.put("isShow", true);
            user.put("oldMonth", AppUtils.getMonth(new Date()));
        }
    }

    /**
     * Decodes the placeholder drawable on a worker thread and uploads it as a quality-100 JPEG.
     * Only a successful save calls initImages on the UI thread; on failure no placeholder slot
     * appears and count stays 0.
     */
    private void savePlaceHolder() {
        new Thread(() -> {
            Bitmap bm = ResourcesCompat.getDrawable(getResources(), R.drawable.noprofileimage, null)
                    != null ? ((BitmapDrawable) ResourcesCompat
                    .getDrawable(getResources(), R.drawable.noprofileimage, null)).getBitmap() : null;
            if (bm != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                pfile = new ParseFile("placeholder.jpg", byteArray);
                pfile.saveInBackground((SaveCallback) e -> {
                    if (e == null)
                        runOnUiThread(() -> initImages());
                });
            }
        }).start();
    }

    /**
     * Puts the placeholder in slot 0: its URL is recorded, a thumbnail is built from that URL, the
     * user gets "profileImage0", and reorderViews puts the add button back at the end.
     */
    private void initImages() {
        images = new LinkedList<ParseFile>();
        images.add(pfile);
        tempIndex = 0;
        WriteLog.Print("image name is " + "profileImage" + tempIndex);
        imgInfoObj.imgUrls.add(pfile.getUrl());
        linearLayout.addView(getView(pfile.getUrl(), tempIndex));
        tempIndex++;
        if (pfile != null)
            user.put("profileImage" + 0, pfile);
        reorderViews(linearLayout);
        WriteLog.Print(tempIndex + " value of count before is " + count);
        // count becomes 1 at once, so a picture added right after the placeholder is numbered
        // slot 1.
        count = tempIndex;
    }

    private void showValidationToast(int resourceId) {
        Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The camera app writes the full-size image to the temp URI from AppUtils, and
     * onActivityResult reads that same file back. The intent is sent only if some app can handle
     * it.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                AppUtils.getTempFileUri(this));
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

        }
    }

    /**
     * API 23 and later uses a GET_CONTENT chooser for any image type, while older versions pick
     * from the media store; both come back under PICK_IMAGE_REQUEST.
     */
    private void choosePicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), PICK_IMAGE_REQUEST);
        else
            startActivityForResult(Intent.createChooser(i, getString(R.string.select_picture)), PICK_IMAGE_REQUEST);

    }

    /**
     * Without storage permission a warning is shown and no picker opens; otherwise the negative
     * button opens the camera and the positive one opens the gallery.
     */
    private void showChooserDialog() {
        if (!isPermissionGranted) {
            AppUtils.showWarningDialog(this
                    , getResources().getString(R.string.permission_denied)
                    , getResources().getString(R.string.enable_permission));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.choose_img));
        builder.setNeutralButton(getResources().getString(R.string.cancel), null);
        builder.setNegativeButton(getString(R.string.camera), (dialogInterface, i) -> dispatchTakePictureIntent());
        builder.setPositiveButton(getString(R.string.gallery), (dialogInterface, i) -> choosePicture());
        builder.show();
    }

    /**
     * Fits the image to the box along one side and keeps the aspect ratio. With 900x600, ratioMax
     * is 1.5, so an image no wider than 3:2 gets the height 600 and the width follows: 4000x3000
     * gives 800x600, 3000x4000 gives 450x600, and 400x300 is scaled up to 800x600. A wider one
     * gets the width 900: 6000x1000 gives 900x150. A non-positive bound returns the image
     * unchanged.
     */
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
        } else {
            return image;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Camera path: the temp file is decoded, turned upright using its EXIF orientation and
        // fitted into 900x600. Any exception returns here, leaving every slot unchanged.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                File file = AppUtils.getTempFile(this);
                imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), AppUtils.getTempFileUri(this, file));
                ExifInterface exifInterface = new ExifInterface(file.getPath());
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // Only the three rotation values are handled; undefined, normal or mirrored
                // orientations keep the bitmap as decoded.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        imageBitmap = BitmapUtils.rotateImage(imageBitmap, 270);
                        break;

                }
                imageBitmap = resize(imageBitmap, 900, 600);

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // run() is called directly, so the lambda executes on the calling main thread, and
            // runOnUiThread then runs convertImgToFile at once, before this method returns.
            Thread r = new Thread(() -> runOnUiThread(() -> convertImgToFile(imageBitmap)));
            r.run();

        }

        // Gallery path: needs a result URI, and it resizes the picture without any EXIF rotation.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            WriteLog.Print("" + data.getData());
            try {
                imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                imageBitmap = resize(imageBitmap, 900, 600);
                convertImgToFile(imageBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Builds the thumbnail for a newly added picture from its temp file and registers the shared
     * tagObj, which convertImgToFile created, under the slot. HideDeleteImage runs before the
     * registration, so only this new slot keeps a visible delete icon.
     */
    private View getView(final File file, int normal_tag) {
        View retView = LayoutInflater.from(this).inflate(R.layout.layout_grid_view, null);
        // The container's tag is the image tag offset by 10, so both can be looked up separately
        retView.setTag(normal_tag + 10);
        ImageView imgView = (ImageView) retView.findViewById(R.id.grid_img);
        imgView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        imgView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.add_img_height);
        imgView.requestLayout();

        WriteLog.Print("Tag is " + normal_tag);
        imgView.setTag(normal_tag);
        HideDeleteImage();

        final ImageView deleteView = (ImageView) retView.findViewById(R.id.delete_img);

        tagObj.viewTag = normal_tag;
        tagObj.deleteImg = deleteView;
        tagObj.imgView = imgView;
        tagObjects.put(normal_tag, tagObj);
        deleteView.setTag(normal_tag);
        imgView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        Picasso.with(this).load(file).fit().centerCrop().into(imgView);
        return retView;
    }

    /**
     * Builds a thumbnail from a URL, as initImages does for the placeholder, and makes its own
     * TagObject that records the URL.
     */
    private View getView(String imgUrl, int normal_tag) {
        View retView = LayoutInflater.from(this).inflate(R.layout.layout_grid_view, null);
        retView.setTag(normal_tag + 10);
        ImageView imgView = (ImageView) retView.findViewById(R.id.grid_img);
        imgView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.add_img_height);
        imgView.getLayoutParams().height = (int) getResources().getDimension(R.dimen.add_img_height);
        imgView.requestLayout();

        WriteLog.Print("Tag is " + normal_tag);
        imgView.setTag(normal_tag);
        final ImageView deleteView = (ImageView) retView.findViewById(R.id.delete_img);
        deleteView.setTag(normal_tag);
        imgView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        HideDeleteImage();
        tagObj = new TagObject();
        tagObj.viewTag = normal_tag;
        tagObj.deleteImg = deleteView;
        tagObj.imgView = imgView;
        tagObj.imgUrl = imgUrl;
        tagObjects.put(normal_tag, tagObj);
        Picasso.with(this).load(imgUrl).fit().centerCrop().into(imgView);
        return retView;
    }

    /**
     * Hides the delete icon of every registered slot. Both getView variants call this before
     * registering the new slot, so only the newest thumbnail can be deleted; INVISIBLE keeps the
     * icon's space, while onClick uses GONE.
     */
    private void HideDeleteImage() {
        for (Map.Entry<Integer, TagObject> entry : tagObjects.entrySet()) {
            System.out.println(entry.getKey() + " = " + entry.getValue());
            entry.getValue().deleteImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The slot being added or edited right now; onClick, getView(String) and convertImgToFile set
     * it, and getView(File) and the UI step of convertImgToFile read it.
     */
    private TagObject tagObj;

    private void convertImgToFile(Bitmap imageBitmap) {


        Thread r = new Thread(() -> {
            try {
                // The current tagObj is reused only in edit mode; any other case gets a fresh
                // object for a new slot.
                if (tagObj == null || !tagObj.isEdit) tagObj = new TagObject();
                File tempCacheFolder = new File(Environment.getExternalStorageDirectory(), folder_main);
                if (!tempCacheFolder.exists()) {
                    tempCacheFolder.mkdirs();
                }
                File imgFile;
                // The name is the current millis, then "profileimg", the slot and ".tmp"; the
                // timestamp keeps repeated replacements of one slot apart.
                if (tagObj.isEdit)
                    imgFile = new File(tempCacheFolder.getPath(), System.currentTimeMillis() + "profileimg" + tagObj.viewTag + ".tmp");
                else
                    imgFile = new File(tempCacheFolder.getPath(), System.currentTimeMillis() + "profileimg" + count + ".tmp");
                imgFile.createNewFile();
                imgFile.deleteOnExit();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                final byte[] byteArray = stream.toByteArray();
                // The slot is the edited view's tag or, for a new picture, count: just after the
                // placeholder, count is 1, so the field is "profileImage1" and the upload is named
                // "profileImage1.jpg".
                int tag = 0;
                if (tagObj.isEdit)
                    tag = tagObj.viewTag;
                else
                    tag = count;
                WriteLog.Print("is edit false " + tag);
                tagObj.byteArray = byteArray;
                ParseFile parseFile = new ParseFile("profileImage" + tag + ".jpg", byteArray);
                // The temp file is written first, so a failed write leaves the slot's field and
                // views as they were.
                try (FileOutputStream fout = new FileOutputStream(imgFile)) {
                    fout.write(byteArray);
                }
                // The field is set before the background upload finishes, and that upload has no
                // callback.
                user.put("profileImage" + tag, parseFile);
                parseFile.saveInBackground();
                tagObj.file = imgFile;
                runOnUiThread(() -> {

                    // In edit mode the ImageView is found by its slot tag, which its container,
                    // tagged slot + 10, cannot match. That thumbnail is reloaded and edit mode is
                    // cleared. Otherwise a new thumbnail is added, count goes up, and the add
                    // button is moved back to the end.
                    if (tagObj.isEdit) {

                        ImageView slotImage = (ImageView) linearLayout.findViewWithTag(tagObj.viewTag);

                        WriteLog.Print(tagObj.file + " --- tag in edit is " + tagObj.viewTag);

                        Picasso.with(this).load(tagObj.file)
                                .fit()
                                .centerCrop()
                                .into(slotImage);
                        imgInfoObj.isEdit = false;
                        tagObj.isEdit = false;
                    } else {
                        // getView reads count before the increment, so the view's tag matches the
                        // slot used in the field name above.
                        linearLayout.addView(getView(tagObj.file, count));
                        count++;
                        reorderViews(linearLayout);
                    }

                });

            } catch (final Exception e) {
                e.printStackTrace();
            }
        });
        // Runs the body on the calling thread, so the file write and the view updates finish
        // before this method returns.
        r.run();
    }

    /**
     * Moves the add button to the end after a thumbnail is appended; the local count is the child
     * total and hides the field of the same name.
     */
    private void reorderViews(LinearLayout linearLayout) {
        WriteLog.Print("in reorder views ");
        int count = linearLayout.getChildCount();
        // With two children, [add, thumb] becomes [thumb, add], and that first thumbnail's delete
        // icon is removed.
        if (count == 2) {
            WriteLog.Print("count ===== 2 ");
            View view = linearLayout.getChildAt(0);
            linearLayout.removeViewAt(0);
            linearLayout.addView(view);
            try {
                linearLayout.getChildAt(0).findViewById(R.id.delete_img).setVisibility(View.GONE);
            } catch (Exception e) {
            }

        } else {
            WriteLog.Print("count ===== count  " + count);
            // With more children the add button sits just before the newly appended thumbnail:
            // [t0, add, t1] becomes [t0, t1, add].
            View view = linearLayout.getChildAt(count - 2);
            linearLayout.removeViewAt(count - 2);
            linearLayout.addView(view);
        }
    }


    /**
     * Static nested dialog that reads and writes the activity's static birthday and txtBirthday
     * fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar cal = Calendar.getInstance();
            // setDefaultDate has already filled birthday in onCreate, so the picker opens on the
            // last chosen date.
            cal.setTime(birthday);
            // Use the stored birthday as the default date in the picker
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePicker gives a 0-based month, which formatDate passes straight to Calendar.set; as a
         * side effect, formatDate also updates birthday.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            WriteLog.Print("date set");
            txtBirthday.setText(formatDate(year, month, day));
        }

    }

    /**
     * Starting from epoch time and not from now fixes the time-of-day fields, so a given date
     * always gives the same Date. The label uses "MMM dd, yyyy" in the default locale, such as
     * "Jan 01, 2000".
     */
    private static String formatDate(int year, int month, int day) {
        final Calendar calBirthDay = Calendar.getInstance();
        calBirthDay.setTimeInMillis(0);
        calBirthDay.set(year, month, day);
        birthday = calBirthDay.getTime();
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        return sdf.format(birthday);
    }

    /**
     * Uses the static fragmentManager, which onCreate sets before any click can reach this.
     */
    public static void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(fragmentManager, "datePicker");
    }

    private void setDefaultDate() {
        final Calendar cal = Calendar.getInstance();
        // The default is 1 January 2000.
        cal.set(2000, Calendar.JANUARY, 1);
        birthday = cal.getTime();
        // formatDate rebuilds birthday from the three fields and replaces the value set just
        // above, so the stored date carries the epoch-based time of day.
        txtBirthday.setText(formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
    }
}

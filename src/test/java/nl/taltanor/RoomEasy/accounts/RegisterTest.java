/*
 * Tests e-mail registration from both walkthroughs: the tenant path with photos, a birthday and a
 * gender, and the landlord path with each field's check. choose answers the photo pickers the way
 * a camera or gallery app would, by writing a small JPEG and delivering the result to the screen.
 * fill sets the four text fields. signUp confirms the form, follows the closing notice back
 * through the walkthrough, waits for the verification mail and returns the user as the backend
 * stored it. openRegister must run first, since it grants storage access and waits for the photo
 * grid to be ready.
 */
package nl.taltanor.RoomEasy.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import nl.taltanor.RoomEasy.Activities.LandlordWalkthroughActivity;
import nl.taltanor.RoomEasy.Activities.RegisterActivity;
import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Activities.TenantWalkthroughActivity;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * Native graphics mode makes Bitmap compression write real JPEG data to the picture files.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends AccountsTest {

    @Test
    public void signsUpATenantWithPhotosFromTheTenantWalkthrough() throws Exception {
        SplashActivity splash = splash();
        splash.findViewById(R.id.rent_btn).performClick();
        TenantWalkthroughActivity walkthrough = next(splash, TenantWalkthroughActivity.class);
        RegisterActivity register = openRegister(walkthrough);
        LinearLayout photos = register.findViewById(R.id.grid_layout);

        // a photo from the gallery, one from the camera app on the device, then the first replaced
        // and the last deleted
        choose(register, photos.getChildAt(1), DialogInterface.BUTTON_POSITIVE);
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so the
        // capture intent resolves on the test device.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        choose(register, photos.getChildAt(2), DialogInterface.BUTTON_NEGATIVE);
        // Each added photo grows the grid by one: two children before the first pick, four after
        // the second.
        assertEquals(4, photos.getChildCount());
        // Tapping the image of a photo that is already there replaces it, so the count stays at
        // four.
        choose(register, photos.getChildAt(1).findViewById(R.id.grid_img), DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, photos.getChildCount());

        photos.getChildAt(2).findViewById(R.id.delete_img).performClick();
        // The delete leaves two photos, which the backend must hold as profileImage0 and
        // profileImage1 only.
        assertEquals(3, photos.getChildCount());

        String email = newEmail();
        fill(register, email, PASSWORD, "Sanne", "de Boer");
        register.findViewById(R.id.birthday).performClick();
        // The date dialog is posted to the main looper, so the looper must run before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 2 here is March, the 3 in the LocalDate check
        // below.
        datePicker.updateDate(1994, 2, 9);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        register.findViewById(R.id.gender).performClick();
        ListView genders = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the gender list is shown as "Female" and stored as 2.
        genders.performItemClick(null, 1, 1);
        assertEquals("Female", ((TextView) register.findViewById(R.id.gender)).getText().toString());

        JSONObject user = signUp(register, walkthrough, email);
        assertTrue(user.getBoolean("isTenant"));
        assertFalse(user.has("isLandlord"));
        assertEquals("Sanne", user.getString("firstName"));
        assertEquals("de Boer", user.getString("lastName"));
        assertEquals(2, user.getInt("gender"));
        // The backend keeps the birthday as a date object with an ISO instant; turning it back
        // into a local date in the default zone must give the picked day.
        assertEquals(LocalDate.of(1994, 3, 9), Instant.parse(user.getJSONObject("birthday").getString("iso"))
                .atZone(ZoneId.systemDefault()).toLocalDate());
        assertTrue(user.has("profileImage0"));
        assertTrue(user.has("profileImage1"));
        assertFalse(user.has("profileImage2"));
    }

    @Test
    public void checksEachFieldAndSignsUpALandlordFromTheLandlordWalkthrough() throws Exception {
        SplashActivity splash = splash();
        splash.findViewById(R.id.rentout_btn).performClick();
        LandlordWalkthroughActivity walkthrough = next(splash, LandlordWalkthroughActivity.class);
        RegisterActivity register = openRegister(walkthrough);
        String email = newEmail();
        // Each row holds email, password, first name, last name and the toast expected; each row
        // breaks one field, in the order the form checks them.
        String[][] steps = {
                {"not-an-address", PASSWORD, "Sem", "Visser", app.getString(R.string.enter_email)},
                {email, "12345", "Sem", "Visser", app.getString(R.string.enter_pass)},
                {email, PASSWORD, "", "Visser", app.getString(R.string.enter_first_name)},
                {email, PASSWORD, "Sem", "", app.getString(R.string.enter_last_name)}};
        for (String[] step : steps) {
            fill(register, step[0], step[1], step[2], step[3]);
            register.findViewById(R.id.btn_confirm).performClick();
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        fill(register, email, PASSWORD, "Sem", "Visser");
        // An untouched gender shows "Other", which is stored as 3.
        assertEquals("Other", ((TextView) register.findViewById(R.id.gender)).getText().toString());

        JSONObject user = signUp(register, walkthrough, email);
        assertTrue(user.getBoolean("isLandlord"));
        assertFalse(user.has("isTenant"));
        assertEquals(3, user.getInt("gender"));
    }

    private RegisterActivity openRegister(Activity walkthrough) {
        // Granted before the screen opens, so the photo grid can work with the picture files.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        walkthrough.findViewById(R.id.tv_reg_email).performClick();
        RegisterActivity register = next(walkthrough, RegisterActivity.class);
        LinearLayout photos = register.findViewById(R.id.grid_layout);
        // Lets the screen's delayed work run; the grid then settles at two children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the placeholder photo", () -> photos.getChildCount() == 2);
        return register;
    }

    /**
     * Taps the photo view, picks camera or gallery in the app's dialog, and answers as that app
     * would: a small picture in the camera's file the app chose, or the picked picture's Uri.
     */
    private void choose(Activity screen, View photo, int button) throws Exception {
        photo.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Intent asked = waitForStarted(screen);
        Intent answer = new Intent();
        // nanoTime keeps each gallery pick in its own file, so a later pick cannot overwrite an
        // earlier one.
        File picture = new File(app.getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            // The camera must be told to write to the app's temp file; the picture is then written
            // into that file, and the result carries no data.
            assertEquals(AppUtils.getTempFileUri(app), asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            picture = AppUtils.getTempFile(app);
        } else {
            // The gallery path goes through a chooser and is answered with the new file's Uri.
            assertEquals(Intent.ACTION_CHOOSER, asked.getAction());
            answer.setData(Uri.fromFile(picture));
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 bitmap compressed at quality 90 gives a small valid JPEG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the picker's answer as if that app had finished with RESULT_OK; the idle
        // afterwards lets the screen add or replace the photo.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(Activity register, String email, String password, String firstName, String lastName) {
        ((TextView) register.findViewById(R.id.email)).setText(email);
        ((TextView) register.findViewById(R.id.password)).setText(password);
        ((TextView) register.findViewById(R.id.firstname)).setText(firstName);
        ((TextView) register.findViewById(R.id.lastname)).setText(lastName);
    }

    /** Confirms the form, closes the notice, hands the result back, and returns the stored user. */
    private JSONObject signUp(RegisterActivity register, Activity walkthrough, String email) throws Exception {
        register.findViewById(R.id.btn_confirm).performClick();
        Dialog notice = sweetDialog();
        assertEquals(app.getString(R.string.account_registered), text(notice, android.R.id.title));
        notice.findViewById(android.R.id.button1).performClick();
        assertTrue(register.isFinishing());
        handBack(walkthrough, register);
        assertTrue(walkthrough.isFinishing());
        // Registering does not log in: the user must verify the mail first.
        assertNull(ParseUser.getCurrentUser());
        waitForMails("verification", email, 1);
        // Looks up the user by username through a URL-encoded where clause and takes the first
        // result.
        return backendGet("users?where=" + URLEncoder.encode(new JSONObject().put("username", email).toString(), "UTF-8"))
                .getJSONArray("results").getJSONObject(0);
    }
}

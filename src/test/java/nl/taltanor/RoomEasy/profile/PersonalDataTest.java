/*
 * Checks the profile's personal data page for tenants and landlords. Fields are edited and the
 * screen is paused, then the test waits until the backend user shows the save. Its photo grid
 * adds, replaces and deletes pictures, and the grid has one extra tile for adding. The camera path
 * and the cap on shown photos are tested, along with logging out and the support screen's mail
 * intent. A private helper answers the photo chooser with a small image file through the gallery
 * path.
 */
package nl.taltanor.RoomEasy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Activities.SupportActivity;

import nl.taltanor.RoomEasy.Fragments.PersonalDataFragment;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.UI.PredicateLayout;

public class PersonalDataTest extends ProfileTest {

    @Test
    public void tenantsPersonalDataIsSavedOnLeaving() throws Exception {
        logInNew(new JSONObject().put("isTenant", true).put("firstName", "Anna"));
        openFromTenantHome(R.id.profile_btn);
        PersonalDataFragment page = page(PersonalDataFragment.class);
        assertEquals("Anna", ((TextView) view(page, R.id.firstname)).getText().toString());

        ((TextView) view(page, R.id.firstname)).setText("Anne");
        ((TextView) view(page, R.id.lastname)).setText("de Vries");
        // The typed prefix is completed by the city picker, and the saved value is "Utrecht,
        // Netherlands".
        pickCity(view(page, R.id.city), "Utre");
        view(page, R.id.bday_layout).performClick();
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 3 is April.
        picker.updateDate(1995, 3, 23);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        view(page, R.id.gender_layout).performClick();
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 is saved as gender 2.
        genders.getListView().performItemClick(null, 1, 1);
        waitFor("the gender shown", () -> ((TextView) view(page, R.id.gender)).getText().length() > 0);
        ((TextView) view(page, R.id.description_field)).setText("Quiet and tidy");
        ((TextView) view(page, R.id.et_occupation)).setText("Nurse");
        ((TextView) view(page, R.id.studies)).setText("Nursing");
        PredicateLayout tags = view(page, R.id.predicate);
        tags.getChildAt(0).performClick();
        // Tags 0 and 2 are selected, and they are saved as interests [0,2].
        tags.getChildAt(2).performClick();

        controller.pause();
        // The save runs on pause. The test waits for the introduction because every save in these
        // tests carries it.
        waitFor("the saved data", () -> saved().has("introduction"));
        JSONObject saved = saved();
        assertEquals("Anne", saved.getString("firstName"));
        assertEquals("de Vries", saved.getString("lastName"));
        assertEquals("Utrecht, Netherlands", saved.getString("city"));
        // The prefix matches any day from the 20th on, so a time-zone shift of the stored instant
        // does not fail the check.
        assertTrue(saved.getJSONObject("birthday").getString("iso").startsWith("1995-04-2"));
        assertEquals(2, saved.getInt("gender"));
        assertEquals("Quiet and tidy", saved.getString("introduction"));
        assertEquals("Nurse", saved.getString("occupation"));
        assertEquals("Nursing", saved.getString("tenantStudies"));
        assertEquals("[0,2]", saved.getJSONArray("interests").toString());
    }

    @Test
    public void theNextUserGetsNoBirthdayOfTheLast() throws Exception {
        JSONObject birthday = new JSONObject().put("__type", "Date").put("iso", "1990-05-17T00:00:00.000Z");
        // The first user has a birthday. The second, logged in after the first page was opened,
        // has none.
        logInNew(new JSONObject().put("isTenant", true).put("birthday", birthday));
        open(false, null);
        logInNew(new JSONObject().put("isTenant", true));
        open(false, null);

        controller.pause();
        waitFor("the saved data", () -> saved().has("introduction"));
        // The second user's save must not carry over the birthday shown for the first user.
        assertFalse(saved().has("birthday"));
    }

    @Test
    public void landlordsEditsAreSavedWithoutTenantFields() throws Exception {
        logInNew(new JSONObject().put("isLandlord", true).put("firstName", "Bram"));
        open(true, null);
        PersonalDataFragment page = page(PersonalDataFragment.class);
        // Study, occupation and the tag views are tenant-only, and each is gone for a landlord.
        for (int id : new int[] {R.id.study_layout, R.id.ll_occupation, R.id.predicate, R.id.label_tags}) {
            assertEquals(View.GONE, view(page, id).getVisibility());
        }
        ((TextView) view(page, R.id.firstname)).setText("Bart");
        ((TextView) view(page, R.id.description_field)).setText("Two rooms in Delft");

        controller.pause();
        waitFor("the saved data", () -> saved().has("introduction"));
        assertEquals("Bart", saved().getString("firstName"));
        // A landlord's save writes no interests.
        assertFalse(saved().has("interests"));
    }

    @Test
    public void photosAreAddedReplacedAndDeleted() throws Exception {
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logInNew(new JSONObject().put("isTenant", true));
        open(false, null);
        // A second of queued main-thread work is run so that the page has finished loading before
        // the grid is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PersonalDataFragment page = page(PersonalDataFragment.class);
        LinearLayout grid = view(page, R.id.grid_layout);

        choosePhoto(grid.getChildAt(0));
        waitFor("the first photo saved", () -> saved().has("profileImage0"));
        choosePhoto(grid.getChildAt(1));
        waitFor("the second photo saved", () -> saved().has("profileImage1"));
        // Two photos plus the add tile make three children.
        assertEquals(3, grid.getChildCount());

        String first = saved().getJSONObject("profileImage0").getString("name");
        // The tile tagged 0 holds the first photo, so a new pick there replaces profileImage0
        // instead of adding a photo.
        choosePhoto(grid.findViewWithTag(0));
        waitFor("the first photo replaced", () -> !saved().optJSONObject("profileImage0").optString("name").equals(first));
        // Replacing a photo leaves the number of tiles unchanged.
        assertEquals(3, grid.getChildCount());

        // The tile tagged 11 holds the second photo here, since deleting it clears profileImage1.
        grid.findViewWithTag(11).findViewById(R.id.delete_img).performClick();
        waitFor("the second photo deleted", () -> !saved().has("profileImage1"));
        assertEquals(2, grid.getChildCount());
        // The first photo survives the deletion of the second.
        assertTrue(saved().has("profileImage0"));
    }

    @Test
    public void aCameraPictureThatCannotBeReadAddsNoPhoto() throws Exception {
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A made-up activity that handles ACTION_IMAGE_CAPTURE is registered, so the camera intent
        // resolves.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takesPictures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takesPictures.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, takesPictures);
        logInNew(new JSONObject().put("isTenant", true));
        open(false, null);
        LinearLayout grid = view(page(PersonalDataFragment.class), R.id.grid_layout);

        grid.getChildAt(0).performClick();
        // The negative button chooses the camera, while the positive one chooses the gallery.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowActivity.IntentForResult[] capture = new ShadowActivity.IntentForResult[1];
        waitFor("the camera", () -> (capture[0] = shadowOf(profile).getNextStartedActivityForResult()) != null);
        // the camera answers OK without having written the picture
        shadowOf(profile).receiveResult(capture[0].intent, Activity.RESULT_OK, new Intent());
        // The grid still has only its add tile.
        assertEquals(1, grid.getChildCount());
    }

    /** Taps the view, picks the gallery in the chooser dialog, and answers the gallery with a small image. */
    private void choosePhoto(View tapped) throws Exception {
        tapped.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        waitFor("the gallery", () -> (chooser[0] = shadowOf(profile).getNextStartedActivityForResult()) != null);
        // Each call writes a new file with a unique name, so every pick is a distinct image.
        File image = new File(app.getCacheDir(), System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", image);
        // The result answers the intent the page started for a result, which carries the file as
        // its data.
        shadowOf(profile).receiveResult(chooser[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void atMostTenPhotosAreShownBack() throws Exception {
        JSONObject photos = new JSONObject().put("isTenant", true);
        // The loop runs for i = 0 to 10 inclusive, which gives eleven photos.
        for (int i = 0; i <= 10; i++) {
            photos.put("profileImage" + i, new JSONObject().put("__type", "File").put("name", "photo" + i + ".jpg")
                    .put("url", "http://127.0.0.1:1337/parse/files/RoomEasy/photo" + i + ".jpg"));
        }
        logInNew(photos);
        open(false, null);
        LinearLayout grid = view(page(PersonalDataFragment.class), R.id.grid_layout);
        // Ten photos are shown, plus the add tile. The eleventh stored photo is left out.
        assertEquals(10 + 1, grid.getChildCount());
    }

    @Test
    public void logOutReturnsToSplash() throws Exception {
        logInNew(new JSONObject().put("isTenant", true));
        openFromTenantHome(R.id.profile_btn);
        view(page(PersonalDataFragment.class), R.id.btn_logout).performClick();
        // Logging out starts Splash and finishes the profile screen.
        assertEquals(SplashActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());
        assertTrue(profile.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        // The default of true means this passes only if false was written.
        assertFalse(RoomieApp.preferences.getBoolean("isLoggedIn", true));
        // Back from Splash brings the home back, which closes
        home.pause().resume();
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void supportScreenWritesToSupport() throws Exception {
        logInNew(new JSONObject().put("isTenant", true));
        open(false, null);
        view(page(PersonalDataFragment.class), R.id.btn_support).performClick();
        // Tapping support starts SupportActivity, and its intent is used to build the screen.
        Intent intent = waitForStarted(profile);
        assertEquals(SupportActivity.class.getName(), intent.getComponent().getClassName());
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();

        ((TextView) support.findViewById(R.id.support_message)).setText("My photos do not show");
        support.findViewById(R.id.support_send).performClick();
        // Sending starts an ACTION_SENDTO intent to the support address from the app's strings,
        // with the typed message as its text.
        Intent mail = waitForStarted(support);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + support.getString(R.string.support_email), mail.getDataString());
        assertEquals("My photos do not show", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}

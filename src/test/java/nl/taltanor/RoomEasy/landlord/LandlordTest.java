package nl.taltanor.RoomEasy.landlord;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.AppTest;

/** The landlord's start, and the tenant side's data as its code saves it, put on the backend. */
abstract class LandlordTest extends AppTest {

    JSONObject landlord, landlordPhone;
    ActivityController<LandlordHomeActivity> homeScreen;

    /** The user allows the photos' storage when the screens ask for it. */
    @Before
    public void grantStorage() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app started for a landlord signed up and logged in: Splash opens the landlord home. */
    LandlordHomeActivity startAsLandlord(JSONObject fields) throws Exception {
        landlord = signUpVerified(newEmail(), "secret1", fields.put("isLandlord", true));
        landlordPhone = installationOf(landlord);
        logInApp(landlord);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        homeScreen = open(Robolectric.buildActivity(SplashActivity.class, launch).setup().get(), LandlordHomeActivity.class);
        return homeScreen.get();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    /** Waits for the activity to start one of the given type (others aside), and returns its intent. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /** A picture in the gallery, as a file. */
    static Uri picture() throws Exception {
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /** Taps the view, chooses the gallery and picks the picture there. */
    static void pickPicture(Activity activity, View view, Uri picture) {
        view.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser;
        do {
            chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tenant looking for a room within maximumDistance km of the given place, with a phone. */
    static JSONObject tenant(String firstName, double latitude, double longitude, int maximumDistance) throws Exception {
        JSONObject tenant = signUpVerified(newEmail(), "secret1", new JSONObject().put("isTenant", true)
                .put("firstName", firstName).put("lastName", "Tenant").put("city", "Utrecht")
                .put("preferredCityLocation", geo(latitude, longitude))
                .put("maximumDistance", maximumDistance));
        installationOf(tenant);
        return tenant;
    }

    /** A house of the landlord at the given place. */
    String house(double latitude, double longitude) throws Exception {
        return backend("POST", "classes/House", new JSONObject().put("landlord", pointer("_User", landlord.getString("objectId")))
                .put("address", "Kade 1").put("city", "Utrecht").put("price", 600).put("currency", "EUR")
                .put("geoLocation", geo(latitude, longitude))).getString("objectId");
    }

    /** Waits until the check of the backend holds. */
    static void waitForBackend(String what, Callable<Boolean> check) {
        waitFor(what, () -> {
            try {
                return check.call();
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A photo on the backend, as a File field's value (with its url, as the app sends it). */
    static JSONObject photo() throws Exception {
        String name = "photo" + System.nanoTime() + ".png";
        return new JSONObject().put("__type", "File").put("name", name).put("url", SERVER + "files/RoomEasy/" + name);
    }

    JSONObject matchWith(JSONObject tenant) throws Exception {
        JSONArray matches = find("Match", new JSONObject().put("tenant", pointer("_User", tenant.getString("objectId")))
                .put("landlord", pointer("_User", landlord.getString("objectId"))));
        return matches.length() == 1 ? matches.getJSONObject(0) : null;
    }

    /** A tenant's like of a house, as the tenant side saves it: a Match both users may change. */
    String tenantLikes(JSONObject tenant, String houseId) throws Exception {
        String tenantId = tenant.getString("objectId"), landlordId = landlord.getString("objectId");
        JSONObject both = new JSONObject().put("read", true).put("write", true);
        return backend("POST", "classes/Match", new JSONObject().put("tenant", pointer("_User", tenantId))
                .put("landlord", pointer("_User", landlordId)).put("house", pointer("House", houseId))
                .put("tenantHasMatched", true).put("ACL", new JSONObject().put(tenantId, both).put(landlordId, both)))
                .getString("objectId");
    }
}

package nl.taltanor.RoomEasy.tenant;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.parse.ParseTestHooks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Random;

import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.AppTest;

/**
 * The tenant tests' users, houses and matches, made on the backend with the master key the way
 * the app saves them (a landlord's houses as ConfirmHouseActivity saves them).
 */
public abstract class TenantTest extends AppTest {

    // A normal permission, which a device grants at install, before the app starts: Parse makes
    // its saveEventually queue at start and runs it only with this permission.
    @Before
    public void grantNetworkState() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ParseTestHooks.destroy();
        ((Application) app).onCreate();
    }

    /** A place of each test's own, far from other tests' houses. */
    final double LAT = -60 + new Random().nextDouble() * 120, LNG = -170 + new Random().nextDouble() * 340;

    /** A tenant as registration leaves one (5 km, 15 free swipes) near LAT/LNG, with fields. */
    JSONObject tenant(JSONObject fields) throws Exception {
        JSONObject user = new JSONObject().put("firstName", "Tess").put("lastName", "Tenant").put("isTenant", true)
                .put("isPremium", false).put("freeTenantSwipes", 15).put("maximumDistance", 5).put("credits", 0)
                .put("preferredCityName", "Testcity").put("preferredCityLocation", geo(LAT, LNG)).put("occupation", "Student");
        return signUpVerified(newEmail(), "secret1", merge(user, fields));
    }

    static JSONObject landlord() throws Exception {
        return signUpVerified(newEmail(), "secret1", new JSONObject().put("firstName", "Lars").put("lastName", "Landlord").put("isLandlord", true));
    }

    /** The tenant home, past its request for the location permission (left unanswered). */
    static TenantHomeActivity home() {
        TenantHomeActivity home = Robolectric.buildActivity(TenantHomeActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** A tap on a row of the list. */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A house of the landlord at LAT/LNG moved north by km, with fields over the defaults. */
    JSONObject house(JSONObject landlord, double km, JSONObject fields) throws Exception {
        JSONObject house = new JSONObject().put("city", "Testcity, Netherlands").put("address", "Street " + System.nanoTime())
                .put("price", 500).put("currency", "EUR").put("surfaceArea", 20).put("rentPeriod", 0)
                .put("availableForMen", true).put("availableForWomen", true).put("availableForStudents", true)
                .put("availableForStarters", false).put("landlord", pointer("_User", landlord))
                .put("geoLocation", geo(LAT + km / 111.0, LNG))
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))
                        .put(landlord.getString("objectId"), new JSONObject().put("read", true).put("write", true)));
        return backend("POST", "classes/House", merge(house, fields)).put("address", house.getString("address"));
    }

    /** A Match of tenant and house that both users may read and write. */
    static JSONObject match(JSONObject tenant, JSONObject landlord, JSONObject house, JSONObject fields) throws Exception {
        JSONObject match = new JSONObject(fields.toString()).put("tenant", pointer("_User", tenant))
                .put("landlord", pointer("_User", landlord)).put("house", pointer("House", house))
                .put("ACL", new JSONObject().put(tenant.getString("objectId"), new JSONObject().put("read", true).put("write", true))
                        .put(landlord.getString("objectId"), new JSONObject().put("read", true).put("write", true)));
        return backend("POST", "classes/Match", match);
    }

    /** An uploaded image (a small PNG), as a House's image field takes it. */
    static JSONObject image(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/files/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "RoomEasy");
        c.setRequestProperty("X-Parse-Master-Key", "roomeasy-master-key");
        c.setRequestProperty("Content-Type", "image/png");
        c.setDoOutput(true);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", c.getOutputStream());
        JSONObject file = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        return new JSONObject().put("__type", "File").put("name", file.getString("name")).put("url", file.getString("url"));
    }

    static JSONObject merge(JSONObject object, JSONObject fields) throws Exception {
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            object.put(key, fields.get(key));
        }
        return object;
    }

    static JSONObject geo(double lat, double lng) throws Exception {
        return new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lng);
    }

    static JSONObject pointer(String className, JSONObject object) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", object.getString("objectId"));
    }

    /** The objects of a class that fit the where clause. */
    static JSONArray find(String className, JSONObject where) throws Exception {
        return backendGet("classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8")).getJSONArray("results");
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** AppTest.waitFor for a check that reads the backend. */
    static void waitUntil(String what, Check check) {
        waitFor(what, () -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs the main looper over time-delayed work (the home's badges come after 2 s). */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}

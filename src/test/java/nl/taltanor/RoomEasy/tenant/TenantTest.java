package nl.taltanor.RoomEasy.tenant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;


import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.AppTest;

/**
 * The tenant tests' users, houses and matches, made on the backend with the master key the way
 * the app saves them (a landlord's houses as ConfirmHouseActivity saves them).
 */
public abstract class TenantTest extends AppTest {

    /** A place of each test's own, far from other tests' houses. */
    final double LAT = -60 + new Random().nextDouble() * 120, LNG = -170 + new Random().nextDouble() * 340;

    /** A tenant as registration leaves one (5 km, rent 0..1000, 15 free swipes) near LAT/LNG, with fields. */
    JSONObject tenant(JSONObject fields) throws Exception {
        return signUpVerified(newEmail(), "secret1", merge(new JSONObject().put("firstName", "Tess").put("lastName", "Tenant")
                .put("isTenant", true).put("freeTenantSwipes", 15).put("maximumDistance", 5).put("occupation", "Student")
                .put("minimumRentAmount", 0).put("maximumRentAmount", 1000)
                .put("preferredCityName", "Testcity").put("preferredCityLocation", geo(LAT, LNG)), fields));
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
                .put("price", 500).put("surfaceArea", 20).put("landlord", pointer("_User", landlord))
                .put("geoLocation", geo(LAT + km / 111.0, LNG)).put("ACL", acl(landlord).put("*", new JSONObject().put("read", true)));
        return backend("POST", "classes/House", merge(house, fields)).put("address", house.getString("address"));
    }

    /** A Match of tenant and house that both users may read and write. */
    static JSONObject match(JSONObject tenant, JSONObject landlord, JSONObject house, JSONObject fields) throws Exception {
        return backend("POST", "classes/Match", fields.put("tenant", pointer("_User", tenant)).put("landlord", pointer("_User", landlord))
                .put("house", pointer("House", house)).put("ACL", acl(tenant, landlord)));
    }

    /** Read and write for these users. */
    static JSONObject acl(JSONObject... users) throws Exception {
        JSONObject acl = new JSONObject();
        for (JSONObject user : users) acl.put(id(user), new JSONObject().put("read", true).put("write", true));
        return acl;
    }

    /** An uploaded image (a small PNG), as a House's image field takes it. */
    static JSONObject image(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/files/" + name).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "RoomEasy");
        c.setRequestProperty("X-Parse-Master-Key", "roomeasy-master-key");
        c.setRequestProperty("Content-Type", "image/png");
        c.setDoOutput(true);
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", c.getOutputStream());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).put("__type", "File");
    }

    static JSONObject merge(JSONObject object, JSONObject fields) throws Exception {
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            object.put(key, fields.get(key));
        }
        return object;
    }

    /** The object as the backend keeps it now: a user, or an object of a class. */
    static JSONObject stored(JSONObject user) throws Exception {
        return backendGet("users/" + id(user));
    }

    static JSONObject stored(String className, JSONObject object) throws Exception {
        return backendGet("classes/" + className + "/" + id(object));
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

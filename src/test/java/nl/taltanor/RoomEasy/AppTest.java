package nl.taltanor.RoomEasy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.parse.ParseTestHooks;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The tests' base: the app installed as the host would, Parse reset after each test, waits with
 * the main looper running, and the backend's REST API with the master key for setting up users
 * and for looking at what the app saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.InstalledApp.class)
public abstract class AppTest {

    /**
     * The app as a device installs and starts it: the manifest's install-time permissions (and
     * the notifications the user allows) are granted before it starts, as Parse's saveEventually
     * queue looks at them when Parse starts.
     */
    public static class InstalledApp extends RoomieApp {
        @Override
        public void onCreate() {
            shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.POST_NOTIFICATIONS);
            super.onCreate();
        }
    }

    protected static final String SERVER = "http://127.0.0.1:1337/parse/";

    protected Context app;

    @Before
    public void installApp() {
        app = RuntimeEnvironment.getApplication();
        Launcher.installSigned(app);
    }

    @After
    public void resetParse() {
        ParseTestHooks.destroy();
    }

    /** FileProvider keeps the directories of the first app it served, and each test's app has its own. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until done holds, for 20 seconds at most. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The home screen once it has fetched the user's counter of 1 and drawn its badges (2 s later). */
    public static Activity homeWith(Class<? extends Activity> home, String counter) {
        Activity screen = Robolectric.buildActivity(home).setup().get();
        waitFor("the counter", () -> ParseUser.getCurrentUser().getInt(counter) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent waitForStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A unique e-mail address for a test's own user. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    /**
     * Signs a user up on the backend with the given fields, e-mail verified, and returns the
     * stored user (objectId, sessionToken, ...).
     */
    public static JSONObject signUpVerified(String email, String password, JSONObject fields) throws Exception {
        JSONObject body = new JSONObject(fields.toString()).put("username", email).put("email", email).put("password", password);
        JSONObject user = backend("POST", "users", body);
        backend("PUT", "users/" + user.getString("objectId"), new JSONObject().put("emailVerified", true));
        return backendGet("login?username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
    }

    /** Logs the app in as that user, as the app's own login leaves it. */
    public static ParseUser logInApp(JSONObject user) throws Exception {
        ParseUser parseUser = ParseUser.become(user.getString("sessionToken"));
        RoomieApp.editor.putBoolean("isLoggedIn", true).commit();
        return parseUser;
    }

    /** A call on the backend's REST API with the master key, as an administrator would make it. */
    public static JSONObject backend(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "RoomEasy");
        c.setRequestProperty("X-Parse-Master-Key", "roomeasy-master-key");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static JSONObject backendGet(String path) throws Exception {
        return backend("GET", path, null);
    }

    public static String id(JSONObject object) {
        return object.optString("objectId");
    }

    /** A pointer to the backend's object, as the REST API takes it. */
    public static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    public static JSONObject pointer(String className, JSONObject object) throws Exception {
        return pointer(className, id(object));
    }

    public static JSONObject geo(double latitude, double longitude) throws Exception {
        return new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude);
    }

    /** The objects of a class that fit the where clause. */
    public static JSONArray find(String className, JSONObject where) throws Exception {
        return backendGet("classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8")).getJSONArray("results");
    }

    /** The user's phone: an installation tied to the user, as SplashActivity saves it. */
    public static JSONObject installationOf(JSONObject user) throws Exception {
        return backend("POST", "installations", new JSONObject().put("deviceType", "android")
                .put("installationId", UUID.randomUUID().toString()).put("user", pointer("_User", user)));
    }

    /** The push recorded for that installation whose data has key = value, or null. */
    public static JSONObject pushTo(JSONObject installation, String key, String value) {
        try {
            Path pushes = Paths.get("stubs/parse-server/push/pushes.jsonl");
            if (!Files.exists(pushes)) return null; // no push sent yet
            for (String line : Files.readAllLines(pushes)) {
                JSONObject push = new JSONObject(line);
                JSONArray to = push.getJSONArray("installations");
                for (int i = 0; i < to.length(); i++) {
                    if (to.getJSONObject(i).getString("objectId").equals(id(installation))
                            && value.equals(push.getJSONObject("data").optString(key))) return push.getJSONObject("data");
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

package nl.taltanor.RoomEasy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Shared by the tests: waits for the app's state with the main looper running, reads the backend. */
public final class TestSupport {

    static final String SERVER = "http://127.0.0.1:1337/parse/";

    private TestSupport() {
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

    /** A GET on the backend's REST API with the master key, as an administrator would look. */
    public static JSONObject backendGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "RoomEasy");
        c.setRequestProperty("X-Parse-Master-Key", "roomeasy-master-key");
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

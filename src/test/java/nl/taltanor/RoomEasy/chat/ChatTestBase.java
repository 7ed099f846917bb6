package nl.taltanor.RoomEasy.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.json.JSONObject;
import org.junit.Before;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.AppTest;
import nl.taltanor.RoomEasy.RoomieApp;

/**
 * A tenant (premium) and a landlord who matched, set up on the backend as the product's server
 * would: the landlord's house, their Match and their Chat, readable and writable by both.
 */
public abstract class ChatTestBase extends AppTest {

    JSONObject landlord, tenant, house, match, chat;

    @Before
    public void setUpMatch() throws Exception {
        // the screens' statics outlive a test
        RoomieApp.isChatOpened = RoomieApp.isChatOverviewOpened = RoomieApp.shouldFinishAllChatActivities = false;
        TenantHomeActivity.isActivityRunning = LandlordHomeActivity.isActivityRunning = false;
        landlord = signUpVerified(newEmail(), "secret12", new JSONObject().put("firstName", "Lara")
                .put("lastName", "Landlord").put("isLandlord", true).put("pushOnNewChat", true).put("pushOnNewMatch", true));
        tenant = signUpVerified(newEmail(), "secret12", new JSONObject().put("firstName", "Tom")
                .put("lastName", "Tenant").put("isTenant", true).put("pushOnNewChat", true).put("pushOnNewMatch", true)
                .put("isPremium", true).put("expiryDate", new JSONObject().put("__type", "Date")
                        .put("iso", java.time.Instant.now().plus(Duration.ofDays(30)).toString())));
        house = create("House", new JSONObject().put("landlord", user(landlord))
                .put("address", "Kerkstraat 1, Utrecht").put("surfaceArea", 25), landlord);
        match = create("Match", new JSONObject().put("tenant", user(tenant)).put("landlord", user(landlord))
                .put("house", pointer("House", house)).put("tenantHasMatched", true)
                .put("landlordHasMatched", true).put("unlocked", true), tenant, landlord);
        chat = create("Chat", new JSONObject().put("tenant", user(tenant)).put("landlord", user(landlord))
                .put("aboutHouse", pointer("House", house)), tenant, landlord);
        backend("PUT", "classes/Match/" + id(match), new JSONObject().put("chat", pointer("Chat", chat)));
    }

    static JSONObject user(JSONObject user) throws Exception {
        return pointer("_User", user);
    }

    /** Saves an object readable and writable by the given users only. */
    static JSONObject create(String className, JSONObject fields, JSONObject... users) throws Exception {
        JSONObject acl = new JSONObject();
        for (JSONObject u : users) acl.put(id(u), new JSONObject().put("read", true).put("write", true));
        return backend("POST", "classes/" + className, fields.put("ACL", acl));
    }

    /** A message of the chat, as the app saves it. */
    JSONObject message(JSONObject from, JSONObject to, String text) throws Exception {
        return create("ChatMessages", new JSONObject().put("message", text).put("belongsToChat", pointer("Chat", chat))
                .put("fromUser", user(from)).put("toUser", user(to)), from, to);
    }

    /** A number field of a stored object, -1 when missing. */
    static int get(String path, String key) {
        try {
            return backendGet(path).optInt(key, -1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Delivers a payload the way the push service would. */
    void deliver(JSONObject data) {
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Like waitFor, with the clock running: the app posts its notifications a second late. */
    static void settle(String what, BooleanSupplier done) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** The intent a notification opens. */
    static Intent target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}

/*
 * Checks how the app turns a delivered push payload into a notification: its title and text, the
 * screen its tap opens, the static fields that screen reads, and whether the user's push switches
 * stop it. Each case hands a JSON payload to notify or noNotification, then reads the posted
 * Notification through title, body and opens. The chat cases also keep an open chat overview or
 * chat screen in play, to see how the push reaches them.
 */
package nl.taltanor.RoomEasy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import nl.taltanor.RoomEasy.Activities.ChatDetailActivity;
import nl.taltanor.RoomEasy.Activities.ChatOverviewActivity;
import nl.taltanor.RoomEasy.Activities.LandlordFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Activities.TenantFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.TenantMatchesActivity;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;

public class PushTest extends ChatTestBase {

    /** Delivers the payload and returns the notification it posts. */
    Notification notify(JSONObject data) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Every notification was cancelled just before, so the single one counted afterwards can
        // only be the one this payload posted, and get(0) below returns it.
        deliver(data);
        settle("a notification for " + data, () -> notifications().size() == 1);
        return notifications().get(0);
    }

    /** Delivers the payload and checks that, once the app has handled it, no notification shows. */
    void noNotification(JSONObject data) {
        deliver(data);
        int[] polls = {0};
        // A push that posts nothing gives no event to wait on, so the condition turns true only on
        // its 30th check, which gives the app a fixed number of polls to act; the counter sits in
        // a one-element array because a lambda may capture only effectively final locals.
        settle("the push handled", () -> ++polls[0] == 30);
        assertTrue(data.toString(), notifications().isEmpty());
    }

    static String title(Notification n) {
        // Throws NullPointerException when the notification has no title extra, so it only suits
        // notifications that set one.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    static String body(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static String opens(Notification n) {
        // Reads the class of the tap intent's explicit component; this throws if target returns an
        // intent without a component.
        return target(n).getComponent().getClassName();
    }

    @Test
    public void chatPushRefreshesTheOpenOverviewAndPostsTheChat() throws Exception {
        logInApp(landlord);
        ChatOverviewActivity overview = Robolectric.buildActivity(ChatOverviewActivity.class,
                new Intent().putExtra("isLandlord", true)).setup().get();
        ListView list = overview.findViewById(R.id.listview);
        waitFor("the chats", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // the tenant's message, as the product's server records it on the chat
        backend("PUT", "classes/Chat/" + id(chat), new JSONObject().put("lastMessage", "Can I visit?"));
        // With the landlord logged in, the chat's id under "ct" must make the open overview reload
        // the chat, so that its row shows the last message saved on the backend just before.
        Notification n = notify(new JSONObject().put("alert", "Tom: Can I visit?").put("ct", id(chat)));
        settle("the refreshed overview", () -> "Can I visit?".equals(((TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.sender_msg)).getText().toString()));
        // The title is the sender part of the alert before ": ", while the body keeps the whole
        // alert text.
        assertEquals("Tom", title(n));
        assertEquals("Tom: Can I visit?", body(n));
        assertEquals(ChatDetailActivity.class.getName(), opens(n));
        // The chat screen reads its chat, the other user and the landlord flag from static fields,
        // so the push handler must fill them before the tap opens it.
        assertEquals(id(chat), ChatDetailActivity.aboutChat.getObjectId());
        assertEquals(id(tenant), ChatDetailActivity.userChattingWith.getObjectId());
        assertTrue(ChatDetailActivity.shownFromLandlord);
    }

    @Test
    public void aChatPushOverAChatScreenThatLostItsChatPostsTheChat() throws Exception {
        logInApp(landlord);
        // the chat's notification tapped after the app's process was gone
        ChatDetailActivity.aboutChat = null;
        // Building the chat screen with no chat set must not stop the later push from posting the
        // chat and filling aboutChat again.
        Robolectric.buildActivity(ChatDetailActivity.class).setup();
        Notification n = notify(new JSONObject().put("alert", "Tom: Hi").put("ct", id(chat)));
        assertEquals(ChatDetailActivity.class.getName(), opens(n));
        assertEquals(id(chat), ChatDetailActivity.aboutChat.getObjectId());
    }

    @Test
    public void matchAndSwipePushesOpenTheirScreensAndOthersOpenSplash() throws Exception {
        logInApp(tenant);
        // For the tenant, a match id under "lm" opens the matches screen flagged fromNotification,
        // takes the title from the alert's first word, and stores the match in
        // RoomieApp.matchObject for that screen.
        Notification n = notify(new JSONObject().put("alert", "Lara accepted you").put("lm", id(match)));
        assertEquals(TenantMatchesActivity.class.getName(), opens(n));
        assertTrue(target(n).getBooleanExtra("fromNotification", false));
        assertEquals("Lara", title(n));
        assertEquals("Lara accepted you", body(n));
        assertEquals(id(match), RoomieApp.matchObject.getObjectId());

        // Here the alert text is not shown: the "t" value "ha" swaps in the app's own string
        // resources for both title and body.
        n = notify(new JSONObject().put("alert", "1 new house").put("t", "ha"));
        assertEquals(TenantFindYourRoomieActivity.class.getName(), opens(n));
        assertEquals(app.getString(R.string.new_house_added_to_your_city_title), title(n));
        assertEquals(app.getString(R.string.new_house_added_to_your_city_sub), body(n));

        // A payload with no known key falls back to the splash screen, with the alert itself as
        // the title.
        n = notify(new JSONObject().put("alert", "Welcome to RoomEasy"));
        assertEquals(SplashActivity.class.getName(), opens(n));
        assertEquals("Welcome to RoomEasy", title(n));

        logInApp(landlord);
        // The count in loc-args picks the wording: 1 uses the singular title resource, while 3
        // gives a title with the number filled in and the plural body resource.
        n = notify(profilesAdded(1));
        assertEquals(LandlordFindYourRoomieActivity.class.getName(), opens(n));
        assertTrue(target(n).getBooleanExtra("fromNotification", false));
        assertEquals(app.getString(R.string.profile_added_to_your_city_title), title(n));
        assertEquals(app.getString(R.string.profile_added_to_your_city_sub), body(n));
        n = notify(profilesAdded(3));
        assertEquals("3 new tenants are looking for a room in your city", title(n));
        assertEquals(app.getString(R.string.profiles_added_to_your_city_sub), body(n));
    }

    static JSONObject profilesAdded(int count) throws Exception {
        // Unlike the other payloads, alert is a nested object holding a localization key and its
        // arguments rather than a plain string.
        return new JSONObject().put("t", "ta").put("alert", new JSONObject()
                .put("loc-key", "profiles_added").put("loc-args", new JSONArray().put(count)));
    }

    @Test
    public void theUsersPushSwitchesAreHonoured() throws Exception {
        // All four switches are turned off on both users, so every payload kind below, for tenant
        // and landlord alike, must post nothing.
        JSONObject off = new JSONObject().put("pushOnNewChat", false).put("pushOnNewMatch", false)
                .put("pushOnNewProfiles", false).put("pushOnNewHouses", false);
        backend("PUT", "users/" + id(tenant), off);
        backend("PUT", "users/" + id(landlord), off);
        logInApp(tenant);
        noNotification(new JSONObject().put("alert", "Lara: Hi").put("cl", id(chat)));
        noNotification(new JSONObject().put("alert", "Lara accepted you").put("lm", id(match)));
        noNotification(new JSONObject().put("alert", "1 new house").put("t", "ha"));
        logInApp(landlord);
        noNotification(new JSONObject().put("alert", "Tom: Hi").put("ct", id(chat)));
        noNotification(new JSONObject().put("alert", "Tom wants your room").put("tm", id(match)));
        noNotification(profilesAdded(2));
    }
}

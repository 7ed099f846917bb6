/*
 * Tests the chat screen between the matched tenant and landlord that ChatTestBase sets up with a
 * single chat. They cover how stored messages load and are laid out, what sending stores and
 * pushes, and how a pushed message reaches the other phone as a notification or as a new row in an
 * open chat. They also cover blank input, the unread counter and a closed chat. openChat, row,
 * text and send are static, so ChatOverviewTest drives the same screen with them.
 */
package nl.taltanor.RoomEasy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import nl.taltanor.RoomEasy.Activities.ChatDetailActivity;
import nl.taltanor.RoomEasy.Activities.ChatOverviewActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.R;

public class ChatDetailTest extends ChatTestBase {

    /** The chat as the user opens it from the overview, with its messages loaded. */
    static ActivityController<ChatDetailActivity> openChat(boolean landlordSide, int messages) {
        // ChatTestBase sets up exactly one chat, so the wait below expects one row and the first
        // row is clicked.
        ActivityController<ChatOverviewActivity> overview = Robolectric.buildActivity(ChatOverviewActivity.class,
                new Intent().putExtra("isLandlord", landlordSide)).setup();
        ListView chats = overview.get().findViewById(R.id.listview);
        waitFor("the chats", () -> chats.getAdapter() != null && chats.getAdapter().getCount() == 1);
        chats.performItemClick(null, 0, 0);
        // The detail screen is built from the very intent the overview started, so it gets the
        // extras a real tap gives.
        Intent intent = waitForStarted(overview.get());
        overview.pause().stop();
        ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup();
        // Waits for the exact count, so a caller passing 0 still waits until the adapter is set.
        waitFor(messages + " messages", () -> list(chat).getAdapter() != null && list(chat).getAdapter().getCount() == messages);
        return chat;
    }

    static ListView list(ActivityController<ChatDetailActivity> chat) {
        return chat.get().findViewById(R.id.listview);
    }

    static View row(ActivityController<ChatDetailActivity> chat, int i) {
        // Passing no recycled view builds a fresh row for position i, so rows can be read whether
        // or not the list has laid them out.
        return list(chat).getAdapter().getView(i, null, list(chat));
    }

    /** The text the row shows in that view, or null when the view or its bubble is hidden. */
    static String text(View row, int id) {
        // The id must belong to a view inside row. The view and each parent up to, but not
        // including, row are checked, so a hidden bubble around a visible text still gives null.
        View view = row.findViewById(id);
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return null;
        }
        return ((TextView) view).getText().toString();
    }

    static void send(ActivityController<ChatDetailActivity> chat, String text) {
        ((TextView) chat.get().findViewById(R.id.msg_field)).setText(text);
        chat.get().findViewById(R.id.sendbtn).performClick();
    }

    JSONArray storedMessages() {
        try {
            // Filters by the pointer to the fixture's chat and orders by createdAt, so index 0 is
            // the earliest message.
            String where = new JSONObject().put("belongsToChat", pointer("Chat", chat)).toString();
            return backendGet("classes/ChatMessages?order=createdAt&where=" + URLEncoder.encode(where, "UTF-8")).getJSONArray("results");
        } catch (Exception e) {
            // Checked exceptions become an AssertionError so the method can run inside waitFor
            // lambdas.
            throw new AssertionError(e);
        }
    }

    @Test
    public void messagesLoadInOrderWithTheirDateHeader() throws Exception {
        // Seen from the landlord's side, the tenant's messages are expected in the receiver bubble
        // and the landlord's own in the sender bubble.
        JSONObject first = message(tenant, landlord, "Hi, is the room free?");
        message(landlord, tenant, "Yes it is");
        message(tenant, landlord, "Great");
        logInApp(landlord);

        ActivityController<ChatDetailActivity> screen = openChat(true, 3);
        assertEquals("Tom Tenant", ((TextView) screen.get().findViewById(R.id.header_title)).getText().toString());
        // Only the first row shows the date header, formatted from the message's createdAt in the
        // system zone. A narrow no-break space before AM or PM is turned into a plain space before
        // comparing, and later rows give null for the header.
        View row = row(screen, 0);
        assertEquals("Hi, is the room free?", text(row, R.id.chat_msg_receiver));
        // e.g. "Dec 17, 2026, 4:05 PM"
        assertEquals(DateTimeFormatter.ofPattern("MMM d, yyyy, h:mm a", Locale.US).format(
                Instant.parse(first.getString("createdAt")).atZone(ZoneId.systemDefault())), text(row, R.id.date_time).replace('\u202f', ' '));
        row = row(screen, 1);
        assertEquals("Yes it is", text(row, R.id.chat_msg_sender));
        assertEquals(null, text(row, R.id.chat_msg_receiver));
        assertEquals(null, text(row, R.id.date_time));
        assertEquals("Great", text(row(screen, 2), R.id.chat_msg_receiver));
    }

    @Test
    public void landlordSendsAndTheTenantsPhoneShowsTheChat() throws Exception {
        JSONObject tenantPhone = installationOf(tenant);
        logInApp(landlord);
        ActivityController<ChatDetailActivity> screen = openChat(true, 0);
        send(screen, "Is Friday fine?");
        assertEquals("Is Friday fine?", text(row(screen, 0), R.id.chat_msg_sender));

        waitFor("the stored message", () -> storedMessages().length() == 1);
        JSONObject stored = storedMessages().getJSONObject(0);
        assertEquals("Is Friday fine?", stored.getString("message"));
        assertEquals(id(landlord), stored.getJSONObject("fromUser").getString("objectId"));
        assertEquals(id(tenant), stored.getJSONObject("toUser").getString("objectId"));
        JSONObject acl = stored.getJSONObject("ACL");
        // Exactly two ACL entries: the landlord who sent it may read and write, and the tenant may
        // only read.
        assertEquals(2, acl.length());
        assertTrue(acl.getJSONObject(id(landlord)).getBoolean("read") && acl.getJSONObject(id(landlord)).getBoolean("write"));
        assertTrue(acl.getJSONObject(id(tenant)).getBoolean("read") && !acl.getJSONObject(id(tenant)).has("write"));

        // A one-element array lets the lambda hand back the push it found, since a lambda cannot
        // assign a local variable.
        JSONObject[] push = new JSONObject[1];
        waitFor("the push to the tenant's phone", () -> (push[0] = pushTo(tenantPhone, "cl", id(chat))) != null);
        // The alert is the sender's first name, a colon and the text, so "Lara" and "Is Friday
        // fine?" give "Lara: Is Friday fine?".
        assertEquals("Lara: Is Friday fine?", push[0].getString("alert"));
        screen.pause().stop().destroy();

        // the tenant's phone
        logInApp(tenant);
        // The same payload is delivered on the tenant's phone, which must post exactly one
        // notification.
        deliver(push[0]);
        settle("the notification", () -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("Lara", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lara: Is Friday fine?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's intent opens the chat screen, and ChatDetailActivity's statics name
        // this chat and the tenant side.
        Intent open = target(notification);
        assertEquals(ChatDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id(chat), ChatDetailActivity.aboutChat.getObjectId());
        assertFalse(ChatDetailActivity.shownFromLandlord);
        ActivityController<ChatDetailActivity> tenantChat = Robolectric.buildActivity(ChatDetailActivity.class, open).setup();
        waitFor("the message", () -> list(tenantChat).getAdapter() != null && list(tenantChat).getAdapter().getCount() == 1);
        assertEquals("Lara Landlord", ((TextView) tenantChat.get().findViewById(R.id.header_title)).getText().toString());
        assertEquals("Is Friday fine?", text(row(tenantChat, 0), R.id.chat_msg_receiver));
        // Back with no home running opens the tenant's home
        tenantChat.get().onBackPressed();
        assertEquals(TenantHomeActivity.class.getName(), waitForStarted(tenantChat.get()).getComponent().getClassName());
    }

    @Test
    public void tenantSendsAndTheLandlordsOpenChatShowsIt() throws Exception {
        JSONObject landlordPhone = installationOf(landlord);
        logInApp(tenant);
        ActivityController<ChatDetailActivity> screen = openChat(false, 0);
        send(screen, "Can I visit?");
        JSONObject[] push = new JSONObject[1];
        // A push to the landlord carries the chat's id under "ct", where the push to the tenant
        // used "cl".
        waitFor("the push to the landlord's phone", () -> (push[0] = pushTo(landlordPhone, "ct", id(chat))) != null);
        assertEquals("Tom: Can I visit?", push[0].getString("alert"));
        JSONObject stored = storedMessages().getJSONObject(0);
        assertEquals(id(tenant), stored.getJSONObject("fromUser").getString("objectId"));
        assertEquals(id(landlord), stored.getJSONObject("toUser").getString("objectId"));
        screen.pause().stop().destroy();

        // the landlord's phone, with the chat open when the next message comes
        logInApp(landlord);
        ActivityController<ChatDetailActivity> landlordChat = openChat(true, 1);
        // The next message is stored directly and then announced by a push, as the tenant's phone
        // would do.
        message(tenant, landlord, "Tomorrow?");
        deliver(new JSONObject().put("alert", "Tom: Tomorrow?").put("ct", id(chat)));
        settle("the new message", () -> list(landlordChat).getAdapter().getCount() == 2);
        assertEquals("Tomorrow?", text(row(landlordChat, 1), R.id.chat_msg_receiver));
        // Two seconds cover the app's delayed notification, so an empty list shows that the open
        // chat took the message with no notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aMessageSentBeforeTheChatHasLoadedShowsAfterTheEarlierOne() throws Exception {
        message(tenant, landlord, "Is it still free?");
        logInApp(landlord);
        ActivityController<ChatDetailActivity> loaded = openChat(true, 1);
        loaded.pause().stop().destroy();
        // opened again, the landlord sends before the messages have come
        ActivityController<ChatDetailActivity> screen = Robolectric.buildActivity(ChatDetailActivity.class, loaded.get().getIntent()).create().start().resume();
        send(screen, "Yes, come on Friday");
        waitFor("both messages", () -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() == 2);
        assertEquals("Is it still free?", text(row(screen, 0), R.id.chat_msg_receiver));
        assertEquals("Yes, come on Friday", text(row(screen, 1), R.id.chat_msg_sender));
    }

    @Test
    public void emptyMessageIsNotSentLeavingClearsTheCounterAndClosedChatHidesTheSendBar() throws Exception {
        // Both unread counters are set to nonzero values so the test can tell which one the
        // landlord's visit clears.
        backend("PUT", "classes/Chat/" + id(chat), new JSONObject().put("numberNewMessagesLandlord", 4)
                .put("numberNewMessagesTenant", 2));
        logInApp(landlord);
        ActivityController<ChatDetailActivity> screen = openChat(true, 0);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.send_layout).getVisibility());
        // Spaces only: no row is added, and after leaving the screen nothing is stored either.
        send(screen, "   ");
        assertEquals(0, list(screen).getAdapter().getCount());

        // Leaving the screen clears the landlord's counter, while the tenant's count of 2 stays.
        screen.pause().stop();
        waitFor("the landlord's counter cleared", () -> get("classes/Chat/" + id(chat), "numberNewMessagesLandlord") == 0);
        assertEquals(2, get("classes/Chat/" + id(chat), "numberNewMessagesTenant"));
        assertEquals(0, storedMessages().length());
        screen.destroy();

        // Once the chat is closed, a newly opened screen hides the send bar entirely.
        backend("PUT", "classes/Chat/" + id(chat), new JSONObject().put("isClosed", true));
        assertEquals(View.GONE, openChat(true, 0).get().findViewById(R.id.send_layout).getVisibility());
    }
}

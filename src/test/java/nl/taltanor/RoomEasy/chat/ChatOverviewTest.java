/*
 * Tests the chat list each side reaches from its home's chat button. They check what a row shows,
 * that opening the list resets the user's unread counter, and what tapping a row hands to the chat
 * screen through ChatDetailActivity's statics. The third test sends from both sides with
 * ChatDetailTest's helpers. It then checks the counters on the backend and on each home, and the
 * row's two latest messages.
 */
package nl.taltanor.RoomEasy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import nl.taltanor.RoomEasy.Activities.ChatDetailActivity;
import nl.taltanor.RoomEasy.Activities.ChatOverviewActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.R;

public class ChatOverviewTest extends ChatTestBase {

    /** The overview the home screen opens with its chat button. */
    ChatOverviewActivity openFrom(Class<? extends android.app.Activity> home) {
        // Opens the list the way a user does: it builds the home, taps its chat button, then
        // builds the overview from the intent the home started.
        android.app.Activity homeScreen = Robolectric.buildActivity(home).setup().get();
        homeScreen.findViewById(R.id.chat_btn).performClick();
        Intent started = waitForStarted(homeScreen);
        assertEquals(ChatOverviewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ChatOverviewActivity.class, started).setup().get();
    }

    static View row(ChatOverviewActivity overview) {
        ListView list = overview.findViewById(R.id.listview);
        // Unlike ChatDetailTest.row this reads the laid-out child, so it waits until the adapter
        // holds the single chat and the list has one child view.
        settle("the chats", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    static String text(View row, int id) {
        // Reads the text whether or not the view is visible, so hidden views are checked through
        // their visibility instead.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void landlordSeesTheChatWithNamePhotoAndHouseAndOpensIt() throws Exception {
        logInApp(tenant); // the tenant's phone uploads the photo
        ParseFile photo = new ParseFile("tom.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        photo.save();
        // Points the tenant's profileImage0 at the uploaded file, which the landlord's row then
        // loads.
        backend("PUT", "users/" + id(tenant), new JSONObject().put("profileImage0", new JSONObject()
                .put("__type", "File").put("name", photo.getName()).put("url", photo.getUrl())));
        backend("PUT", "classes/Chat/" + id(chat), new JSONObject().put("lastMessage", "See you at 8")
                .put("secondLastMessage", "When can I come?"));
        backend("PUT", "users/" + id(landlord), new JSONObject().put("numberOfNewChatMessagesLandlord", 3));
        logInApp(landlord);

        ChatOverviewActivity overview = openFrom(LandlordHomeActivity.class);
        View row = row(overview);
        assertEquals("Tom Tenant", text(row, R.id.name));
        // Joins the house's surfaceArea and address from ChatTestBase: 25 and "Kerkstraat 1,
        // Utrecht" give "25 M2 - Kerkstraat 1, Utrecht".
        assertEquals("25 M2 - Kerkstraat 1, Utrecht", text(row, R.id.address));
        // sender_msg shows the chat's lastMessage and reciver_msg its secondLastMessage.
        assertEquals("See you at 8", text(row, R.id.sender_msg));
        assertEquals("When can I come?", text(row, R.id.reciver_msg));
        ImageView img = row.findViewById(R.id.img);
        // The first drawable is kept so the wait can tell the loaded photo apart from it.
        Drawable placeholder = img.getDrawable();
        settle("the tenant's photo", () -> img.getDrawable() != null && img.getDrawable() != placeholder);
        waitFor("the counter cleared", () -> get("users/" + id(landlord), "numberOfNewChatMessagesLandlord") == 0);

        ListView list = overview.findViewById(R.id.listview);
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(overview).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping a row passes the chat, the other user and the side through ChatDetailActivity's
        // statics.
        assertEquals(id(chat), ChatDetailActivity.aboutChat.getObjectId());
        assertEquals(id(tenant), ChatDetailActivity.userChattingWith.getObjectId());
        assertTrue(ChatDetailActivity.shownFromLandlord);
    }

    @Test
    public void premiumTenantSeesTheChatWithTheLandlordAndOpensIt() throws Exception {
        backend("PUT", "users/" + id(tenant), new JSONObject().put("numberOfNewChatMessages", 2));
        logInApp(tenant);

        ChatOverviewActivity overview = openFrom(TenantHomeActivity.class);
        View row = row(overview);
        assertEquals("Lara Landlord", text(row, R.id.name));
        // On the tenant's side the latest-message line is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.sender_msg).getVisibility());
        waitFor("the counter cleared", () -> get("users/" + id(tenant), "numberOfNewChatMessages") == 0);

        ((ListView) overview.findViewById(R.id.listview)).performItemClick(row, 0, 0);
        assertEquals(ChatDetailActivity.class.getName(), waitForStarted(overview).getComponent().getClassName());
        assertEquals(id(landlord), ChatDetailActivity.userChattingWith.getObjectId());
        assertFalse(ChatDetailActivity.shownFromLandlord);
    }

    @Test
    public void aMessageFromEachSideShowsInTheOverviewAndOnTheOtherHome() throws Exception {
        logInApp(landlord);
        ActivityController<ChatDetailActivity> landlordChat = ChatDetailTest.openChat(true, 0);
        ChatDetailTest.send(landlordChat, "Is Friday fine?");
        landlordChat.pause().stop().destroy();
        waitFor("the tenant's unread message", () -> get("users/" + id(tenant), "numberOfNewChatMessages") == 1);

        logInApp(tenant);
        assertEquals("1", text(homeWith(TenantHomeActivity.class, "numberOfNewChatMessages").getWindow().getDecorView(), R.id.chat_count));
        ActivityController<ChatDetailActivity> tenantChat = ChatDetailTest.openChat(false, 1);
        ChatDetailTest.send(tenantChat, "Yes, at 8");
        tenantChat.pause().stop().destroy();
        waitFor("the landlord's unread message", () -> get("users/" + id(landlord), "numberOfNewChatMessagesLandlord") == 1);
        // The tenant's reply raises the chat's own landlord counter as well as the landlord's user
        // counter.
        assertEquals(1, get("classes/Chat/" + id(chat), "numberNewMessagesLandlord"));

        logInApp(landlord);
        assertEquals("1", text(homeWith(LandlordHomeActivity.class, "numberOfNewChatMessagesLandlord").getWindow().getDecorView(), R.id.chat_count));
        View row = row(openFrom(LandlordHomeActivity.class));
        // The newest message is in sender_msg even though the tenant sent it, so the two lines
        // follow message order and not who sent each one.
        assertEquals("Yes, at 8", text(row, R.id.sender_msg));
        assertEquals("Is Friday fine?", text(row, R.id.reciver_msg));
    }
}

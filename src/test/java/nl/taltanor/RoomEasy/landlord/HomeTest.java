/*
 * Drives the landlord home screen: its name and badge counters, the screen each button starts, the
 * switch to a tenant account, and the path from the matches list through a match's detail to a new
 * chat. The first test checks each started intent and its extras, confirms the tenant question,
 * polls the backend for isTenant and resumes the home so it reloads the user. The second seeds a
 * house, a tenant with profile data and two matches, then follows the list into the detail screen
 * and checks the Chat that the chat button creates and links to the match.
 */
package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseUser;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import nl.taltanor.RoomEasy.Activities.ChatDetailActivity;
import nl.taltanor.RoomEasy.Activities.ChatOverviewActivity;
import nl.taltanor.RoomEasy.Activities.HouseImageSliderActivity;
import nl.taltanor.RoomEasy.Activities.LandlordFavoritesActivity;
import nl.taltanor.RoomEasy.Activities.LandlordFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHousesActivity;
import nl.taltanor.RoomEasy.Activities.LandlordMatchesActivity;
import nl.taltanor.RoomEasy.Activities.LandlordMatchesDetailActivity;
import nl.taltanor.RoomEasy.Activities.ProfileActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantPreferencesActivity;
import nl.taltanor.RoomEasy.R;

public class HomeTest extends LandlordTest {

    @Test
    public void showsTheLandlordAndOpensEachScreen() throws Exception {
        var home = startAsLandlord(new JSONObject().put("firstName", "Lars").put("lastName", "Land")
                .put("numberOfNewMatchesLandlord", 2).put("numberOfNewChatMessagesLandlord", 3));
        assertEquals("Lars Land", text(home, R.id.name));
        // Running the looper two seconds lets delayed work show the badges before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, home.findViewById(R.id.likes).getVisibility());
        assertEquals("2", text(home, R.id.likes));
        assertEquals("3", text(home, R.id.chat_count));

        home.findViewById(R.id.profile_btn).performClick();
        // started returns the intent the home launched for that screen, so each button is checked
        // by its target and extras: profile and chats get isLandlord, the find screen fromHome.
        assertTrue(started(home, ProfileActivity.class).getBooleanExtra("isLandlord", false));
        home.findViewById(R.id.chat_btn).performClick();
        assertTrue(started(home, ChatOverviewActivity.class).getBooleanExtra("isLandlord", false));
        home.findViewById(R.id.btn_find_roomie).performClick();
        assertTrue(started(home, LandlordFindYourRoomieActivity.class).getBooleanExtra("fromHome", false));
        home.findViewById(R.id.match_btn).performClick();
        started(home, LandlordMatchesActivity.class);
        home.findViewById(R.id.houses_btn).performClick();
        started(home, LandlordHousesActivity.class);
        home.findViewById(R.id.fav_btn).performClick();
        started(home, LandlordFavoritesActivity.class);

        // Not a tenant yet: after the question, the tenant's preferences and isTenant saved.
        home.findViewById(R.id.btn_continue_as_tenant).performClick();
        // button1 is the dialog's positive button; confirming must both open the tenant
        // preferences and save isTenant on the backend.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        started(home, TenantPreferencesActivity.class);
        waitForBackend("isTenant saved", () -> backendGet("users/" + landlord.getString("objectId")).optBoolean("isTenant"));

        // Back on the home, now a tenant: straight to the tenant home.
        homeScreen.pause().resume();
        // The pause and resume make the home refresh the current user, which must now read
        // isTenant before the button is tried again.
        waitFor("the user refreshed", () -> ParseUser.getCurrentUser().getBoolean("isTenant"));
        home.findViewById(R.id.btn_continue_as_tenant).performClick();
        // Now that the user is a tenant, the same button starts the tenant home directly and
        // finishes the landlord home.
        started(home, TenantHomeActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void opensAMatchedTenantAndChats() throws Exception {
        var home = startAsLandlord(new JSONObject().put("firstName", "Lars")
                .put("numberOfNewMatchesLandlord", 2).put("numberOfNewChatMessagesLandlord", 3));
        String house = house(52.0907, 5.1214);
        JSONObject tenant = tenant("Anna", 52.0907, 5.1214, 5);
        backend("PUT", "users/" + tenant.getString("objectId"), new JSONObject().put("occupation", "Nurse")
                .put("introduction", "Quiet and tidy").put("interests", new JSONArray("[0,2]"))
                .put("profileImage0", photo()).put("profileImage1", photo()));
        // an older match without its tenant, whose row is only logged
        backend("POST", "classes/Match", new JSONObject().put("landlord", pointer("_User", landlord.getString("objectId")))
                .put("tenantHasMatched", true).put("landlordHasMatched", true));
        // Two matches now exist: this one with the tenant and the landlord's answer, and the one
        // made above without a tenant.
        String match = tenantLikes(tenant, house);
        backend("PUT", "classes/Match/" + match, new JSONObject().put("landlordHasMatched", true));

        home.findViewById(R.id.match_btn).performClick();
        var matches = next(home, LandlordMatchesActivity.class);
        ListView list = matches.findViewById(R.id.listview);
        // The list counts both matches, the one without a tenant included.
        waitFor("the matches", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Building the second row checks that the match without a tenant still renders through the
        // adapter.
        list.getAdapter().getView(1, null, list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Anna Tenant", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Opening the matches clears the matches' badge, not the chats' one.
        waitForBackend("the badge cleared", () -> backendGet("users/" + landlord.getString("objectId")).getInt("numberOfNewMatchesLandlord") == 0);
        // Only the matches counter is reset to 0 on opening; the chat counter keeps its seeded 3.
        assertEquals(3, backendGet("users/" + landlord.getString("objectId")).getInt("numberOfNewChatMessagesLandlord"));

        list.performItemClick(row, 0, 0);
        var detail = next(matches, LandlordMatchesDetailActivity.class);
        assertEquals("Anna Tenant", text(detail, R.id.name));
        assertEquals("Nurse", text(detail, R.id.tv_occupation));
        assertEquals("Quiet and tidy", text(detail, R.id.detail_info));
        ViewGroup tags = detail.findViewById(R.id.predicate);
        // Interests [0,2] give two tags, and index 2 renders as "Travelling".
        assertEquals(2, tags.getChildCount());
        assertEquals("Travelling", ((TextView) tags.getChildAt(1)).getText().toString());
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are created after the adapter is set, so the test waits for one before clicking
        // the first photo.
        waitFor("the photos", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).findViewById(R.id.img_sliding).performClick();
        Intent slider = started(detail, HouseImageSliderActivity.class);
        // The slider gets the photo list as a serializable extra holding both profile images.
        assertEquals(2, ((List<?>) slider.getSerializableExtra("imgList")).size());

        // No chat yet: one is made for both users, linked to the match, and opened.
        detail.findViewById(R.id.chat_btn).performClick();
        started(detail, ChatDetailActivity.class);
        // The new Chat is linked to the match under "chat"; polling the match until it has that
        // field confirms the save.
        waitForBackend("the chat linked", () -> backendGet("classes/Match/" + match).has("chat"));
        String chatId = backendGet("classes/Match/" + match).getJSONObject("chat").getString("objectId");
        // The chat's ACL grants the tenant write access, and the chat screen's static fields point
        // at it with the landlord flag set.
        assertTrue(backendGet("classes/Chat/" + chatId).getJSONObject("ACL").getJSONObject(tenant.getString("objectId")).getBoolean("write"));
        assertEquals(chatId, ChatDetailActivity.aboutChat.getObjectId());
        assertTrue(ChatDetailActivity.shownFromLandlord);
    }
}

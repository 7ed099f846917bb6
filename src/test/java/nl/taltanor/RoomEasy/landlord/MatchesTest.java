package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import nl.taltanor.RoomEasy.Activities.ChatDetailActivity;
import nl.taltanor.RoomEasy.Activities.HouseImageSliderActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.LandlordMatchesActivity;
import nl.taltanor.RoomEasy.Activities.LandlordMatchesDetailActivity;
import nl.taltanor.RoomEasy.R;

public class MatchesTest extends LandlordTest {

    @Test
    public void opensAMatchedTenantAndChats() throws Exception {
        LandlordHomeActivity home = startAsLandlord(new JSONObject().put("firstName", "Lars")
                .put("numberOfNewMatchesLandlord", 2).put("numberOfNewChatMessagesLandlord", 3));
        String house = house("Kade 1", 52.0907, 5.1214);
        JSONObject tenant = tenant("Anna", 52.0907, 5.1214, 5);
        backend("PUT", "users/" + tenant.getString("objectId"), new JSONObject().put("occupation", "Nurse")
                .put("tenantStudies", "Biology").put("introduction", "Quiet and tidy").put("interests", new JSONArray("[0,2]"))
                .put("profileImage0", photo()).put("profileImage1", photo()));
        String match = tenantLikes(tenant, house);
        backend("PUT", "classes/Match/" + match, new JSONObject().put("landlordHasMatched", true));

        home.findViewById(R.id.match_btn).performClick();
        LandlordMatchesActivity matches = next(home, LandlordMatchesActivity.class);
        ListView list = matches.findViewById(R.id.listview);
        waitFor("the match", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Anna Tenant", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Utrecht", ((TextView) row.findViewById(R.id.city)).getText().toString());
        // Opening the matches clears the matches' badge, not the chats' one.
        waitForBackend("the badge cleared", () -> backendGet("users/" + landlord.getString("objectId")).getInt("numberOfNewMatchesLandlord") == 0);
        assertEquals(3, backendGet("users/" + landlord.getString("objectId")).getInt("numberOfNewChatMessagesLandlord"));

        list.performItemClick(row, 0, 0);
        LandlordMatchesDetailActivity detail = next(matches, LandlordMatchesDetailActivity.class);
        assertEquals("Anna Tenant", text(detail, R.id.name));
        assertEquals("Utrecht", text(detail, R.id.city));
        assertEquals("Nurse", text(detail, R.id.tv_occupation));
        assertEquals("Biology", text(detail, R.id.studies));
        assertEquals("Quiet and tidy", text(detail, R.id.detail_info));
        ViewGroup tags = detail.findViewById(R.id.predicate);
        assertEquals(2, tags.getChildCount());
        assertEquals("Travelling", ((TextView) tags.getChildAt(1)).getText().toString());
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        waitFor("the photos", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).findViewById(R.id.img_sliding).performClick();
        Intent slider = started(detail, HouseImageSliderActivity.class);
        assertEquals(2, ((List<?>) slider.getSerializableExtra("imgList")).size());

        // No chat yet: one is made for both users, linked to the match, and opened.
        detail.findViewById(R.id.chat_btn).performClick();
        started(detail, ChatDetailActivity.class);
        waitForBackend("the chat linked", () -> backendGet("classes/Match/" + match).has("chat"));
        String chatId = backendGet("classes/Match/" + match).getJSONObject("chat").getString("objectId");
        JSONObject chat = backendGet("classes/Chat/" + chatId);
        assertEquals(house, chat.getJSONObject("aboutHouse").getString("objectId"));
        assertTrue(chat.getJSONObject("ACL").getJSONObject(tenant.getString("objectId")).getBoolean("write"));
        assertEquals(chatId, ChatDetailActivity.aboutChat.getObjectId());
        assertTrue(ChatDetailActivity.shownFromLandlord);
        assertEquals(tenant.getString("objectId"), ChatDetailActivity.userChattingWith.getObjectId());
    }
}

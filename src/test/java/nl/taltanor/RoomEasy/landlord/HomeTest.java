package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import nl.taltanor.RoomEasy.Activities.ChatOverviewActivity;
import nl.taltanor.RoomEasy.Activities.LandlordFavoritesActivity;
import nl.taltanor.RoomEasy.Activities.LandlordFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHousesActivity;
import nl.taltanor.RoomEasy.Activities.LandlordMatchesActivity;
import nl.taltanor.RoomEasy.Activities.ProfileActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantPreferencesActivity;
import nl.taltanor.RoomEasy.R;

public class HomeTest extends LandlordTest {

    @Test
    public void showsTheLandlordAndOpensEachScreen() throws Exception {
        LandlordHomeActivity home = startAsLandlord(new JSONObject().put("firstName", "Lars").put("lastName", "Land")
                .put("profileImage0", photo()).put("numberOfNewMatchesLandlord", 2).put("numberOfNewChatMessagesLandlord", 3));
        assertEquals("Lars Land", text(home, R.id.name));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, home.findViewById(R.id.likes).getVisibility());
        assertEquals("2", text(home, R.id.likes));
        assertEquals(View.VISIBLE, home.findViewById(R.id.chat_count_layout).getVisibility());
        assertEquals("3", text(home, R.id.chat_count));

        home.findViewById(R.id.profile_btn).performClick();
        assertTrue(started(home, ProfileActivity.class).getBooleanExtra("isLandlord", false));
        home.findViewById(R.id.profile_img).performClick();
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
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        started(home, TenantPreferencesActivity.class);
        waitForBackend("isTenant saved", () -> backendGet("users/" + landlord.getString("objectId")).optBoolean("isTenant"));

        // Back on the home, now a tenant: straight to the tenant home.
        homeScreen.pause().resume();
        waitFor("the user refreshed", () -> ParseUser.getCurrentUser().getBoolean("isTenant"));
        home.findViewById(R.id.btn_continue_as_tenant).performClick();
        started(home, TenantHomeActivity.class);
        assertTrue(home.isFinishing());
    }
}

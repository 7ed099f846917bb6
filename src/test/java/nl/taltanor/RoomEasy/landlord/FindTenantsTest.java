package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Random;

import nl.taltanor.RoomEasy.Activities.LandlordFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.R;

public class FindTenantsTest extends LandlordTest {

    @Test
    public void likesAndPassesTenantsFromTheHome() throws Exception {
        // A place of this test's own, so only its tenants look near the house.
        Random random = new Random();
        double latitude = random.nextInt(100) - 50 + random.nextDouble(), longitude = random.nextInt(340) - 170 + random.nextDouble();
        LandlordHomeActivity home = startAsLandlord(new JSONObject().put("firstName", "Lars"));
        String house = house("Kade 1", latitude, longitude);
        JSONObject liked = tenant("Anna", latitude, longitude, 5);
        tenantLikes(liked, house);
        JSONObject near = tenant("Bram", latitude + 0.01, longitude, 5);
        JSONObject tooFar = tenant("Cas", latitude + 0.1, longitude, 5);

        home.findViewById(R.id.btn_find_roomie).performClick();
        LandlordFindYourRoomieActivity find = next(home, LandlordFindYourRoomieActivity.class);
        waitFor("the tenant who liked the house", () -> text(find, R.id.name).equals("Anna Tenant"));
        find.findViewById(R.id.btn_like).performClick();
        assertEquals("Bram Tenant", text(find, R.id.name));
        find.findViewById(R.id.btn_favorite).performClick();
        find.findViewById(R.id.btn_pass).performClick();
        assertEquals(View.VISIBLE, find.findViewById(R.id.no_tenants_view).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.buttons_layout).getVisibility());

        waitForBackend("the answers saved", () -> matchWith(near) != null && matchWith(liked).has("landlordHasMatched")
                && backendGet("users/" + landlord.getString("objectId")).has("favoriteTenants"));
        assertTrue(matchWith(liked).getBoolean("landlordHasMatched"));
        JSONObject passed = matchWith(near);
        assertFalse(passed.getBoolean("landlordHasMatched"));
        assertEquals(house, passed.getJSONObject("house").getString("objectId"));
        assertTrue(passed.getJSONObject("ACL").getJSONObject(near.getString("objectId")).getBoolean("write"));
        assertEquals(near.getString("objectId"), backendGet("users/" + landlord.getString("objectId"))
                .getJSONArray("favoriteTenants").getJSONObject(0).getString("objectId"));
        assertNull(matchWith(tooFar));

        // The answered tenants are not shown again.
        home.findViewById(R.id.btn_find_roomie).performClick();
        LandlordFindYourRoomieActivity again = next(home, LandlordFindYourRoomieActivity.class);
        waitFor("no tenants left", () -> again.findViewById(R.id.no_tenants_view).getVisibility() == View.VISIBLE);
    }
}

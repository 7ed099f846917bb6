package nl.taltanor.RoomEasy.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.taltanor.RoomEasy.Activities.ProfileActivity;
import nl.taltanor.RoomEasy.Activities.TenantFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantMatchesActivity;
import nl.taltanor.RoomEasy.R;

public class FindRoomTest extends TenantTest {

    static String shown(TenantFindYourRoomieActivity screen) {
        return screen.findViewById(R.id.house_view).getVisibility() == View.VISIBLE
                ? ((TextView) screen.findViewById(R.id.address)).getText().toString() : null;
    }

    static JSONArray matchesOf(JSONObject tenant, JSONObject house) throws Exception {
        return find("Match", new JSONObject().put("tenant", pointer("_User", tenant)).put("house", pointer("House", house)));
    }

    @Test
    public void swipesTheHousesNearThePreferredCityFromTheHome() throws Exception {
        JSONObject landlord = landlord();
        JSONObject near = house(landlord, 1, new JSONObject().put("characteristics", new JSONArray("[0,2]")));
        JSONObject far = house(landlord, 3, new JSONObject().put("description", "Sunny room"));
        house(landlord, 40, new JSONObject());
        JSONObject answered = house(landlord, 2, new JSONObject());
        JSONObject tenant = tenant(new JSONObject());
        match(tenant, landlord, answered, new JSONObject().put("tenantHasMatched", false));
        logInApp(tenant);

        TenantHomeActivity home = home();
        home.findViewById(R.id.btn_find_roomie).performClick();
        Intent find = waitForStarted(home);
        assertTrue(find.getBooleanExtra("fromHome", false));
        TenantFindYourRoomieActivity screen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, find).setup().get();
        waitUntil("the first house", () -> shown(screen) != null);
        assertEquals(near.getString("address"), shown(screen));
        android.view.ViewGroup details = screen.findViewById(R.id.details);
        String lines = "";
        for (int i = 0; i < details.getChildCount(); i++) lines += ((TextView) details.getChildAt(i)).getText() + "\n";
        assertTrue(lines, lines.contains("Characteristics: Furnished, Garden\n") && lines.contains("Landlord: Lars Landlord\n"));

        screen.findViewById(R.id.btn_favorite).performClick();
        waitUntil("the favourite", () -> backendGet("users/" + tenant.getString("objectId")).toString().contains(near.getString("objectId")));
        screen.findViewById(R.id.btn_like).performClick();
        assertEquals(far.getString("address"), shown(screen));
        screen.findViewById(R.id.btn_dislike).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_houses).getVisibility());

        waitUntil("both answers", () -> matchesOf(tenant, far).length() == 1 && matchesOf(tenant, near).length() == 1);
        JSONObject like = matchesOf(tenant, near).getJSONObject(0);
        assertTrue(like.getBoolean("tenantHasMatched"));
        assertEquals(landlord.getString("objectId"), like.getJSONObject("landlord").getString("objectId"));
        assertFalse(matchesOf(tenant, far).getJSONObject(0).getBoolean("tenantHasMatched"));
        waitUntil("two swipes counted", () -> backendGet("users/" + tenant.getString("objectId")).getInt("freeTenantSwipes") == 13);
    }

    @Test
    public void aLikeAnswersTheLandlordsMatchFromTheMatchesStartButton() throws Exception {
        JSONObject landlord = landlord();
        JSONObject house = house(landlord, 1, new JSONObject());
        JSONObject tenant = tenant(new JSONObject());
        JSONObject landlordsMatch = match(tenant, landlord, house, new JSONObject().put("landlordHasMatched", true));
        logInApp(tenant);

        TenantMatchesActivity matches = Robolectric.buildActivity(TenantMatchesActivity.class).setup().get();
        waitUntil("no matches yet", () -> matches.findViewById(R.id.no_match_view).getVisibility() == View.VISIBLE);
        matches.findViewById(R.id.btnstart_matching).performClick();
        TenantFindYourRoomieActivity screen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, waitForStarted(matches)).setup().get();
        waitUntil("the house", () -> house.getString("address").equals(shown(screen)));
        screen.findViewById(R.id.btn_like).performClick();

        waitUntil("the answer", () -> matchesOf(tenant, house).getJSONObject(0).optBoolean("tenantHasMatched"));
        assertEquals(1, matchesOf(tenant, house).length());
        assertEquals(landlordsMatch.getString("objectId"), matchesOf(tenant, house).getJSONObject(0).getString("objectId"));
    }

    @Test
    public void freeSwipesRunOutUnlessPremium() throws Exception {
        JSONObject landlord = landlord();
        JSONObject house = house(landlord, 1, new JSONObject());
        logInApp(tenant(new JSONObject().put("freeTenantSwipes", 0)));
        TenantFindYourRoomieActivity screen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, new Intent()).setup().get();
        waitUntil("the house", () -> shown(screen) != null);
        screen.findViewById(R.id.btn_like).performClick();
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.tenant_no_free_swipes_title), ((TextView) alert.findViewById(android.R.id.title)).getText().toString());
        alert.findViewById(android.R.id.button1).performClick();
        Intent profile = waitForStarted(screen);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("showPremium", false));
        assertEquals(house.getString("address"), shown(screen));

        JSONObject premium = tenant(new JSONObject().put("freeTenantSwipes", 0).put("isPremium", true));
        logInApp(premium);
        TenantFindYourRoomieActivity premiumScreen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, new Intent()).setup().get();
        waitUntil("the house", () -> shown(premiumScreen) != null);
        premiumScreen.findViewById(R.id.btn_dislike).performClick();
        waitUntil("the premium user's answer", () -> matchesOf(premium, house).length() == 1);
    }
}

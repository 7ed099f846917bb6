/*
 * Covers the tenant's swiping screen as it is reached from the home, the matches screen, the
 * extended search and the favourites list. Each test seeds a landlord, houses, a tenant and, where
 * needed, matches on the backend, then logs the app in and builds each screen with the intent the
 * previous one started. shown reads which house the swiping screen shows, and matchesOf reads the
 * tenant's answers back from the backend. Swipes and favourites are therefore checked twice: in
 * the views right after each click, and in the Match rows and user fields once their saves arrive.
 */
package nl.taltanor.RoomEasy.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import nl.taltanor.RoomEasy.Activities.ExtensiveSearchActivity;
import nl.taltanor.RoomEasy.Activities.ProfileActivity;
import nl.taltanor.RoomEasy.Activities.TenantFavoritesActivity;
import nl.taltanor.RoomEasy.Activities.TenantFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantMatchesActivity;
import nl.taltanor.RoomEasy.R;

public class FindRoomTest extends TenantTest {

    /**
     * Returns null while the house card is hidden, both before houses load and after the last one,
     * so polling on null versus non-null waits for the first house.
     */
    static String shown(TenantFindYourRoomieActivity screen) {
        return screen.findViewById(R.id.house_view).getVisibility() == View.VISIBLE
                ? ((TextView) screen.findViewById(R.id.address)).getText().toString() : null;
    }

    /**
     * Finds every Match row for this tenant and house. A length of 1 also proves that an answer
     * did not create a second row.
     */
    static JSONArray matchesOf(JSONObject tenant, JSONObject house) throws Exception {
        return find("Match", new JSONObject().put("tenant", pointer("_User", tenant)).put("house", pointer("House", house)));
    }

    @Test
    public void swipesTheHousesNearThePreferredCityFromTheHome() throws Exception {
        JSONObject landlord = landlord();
        JSONObject near = house(landlord, 1, new JSONObject().put("characteristics", new JSONArray("[0,2]")));
        JSONObject far = house(landlord, 3, new JSONObject().put("description", "Sunny room"));
        house(landlord, 40, new JSONObject());
        house(landlord, 2, new JSONObject().put("price", 1450));
        // This house already has an answer from the tenant, so it should not be offered again.
        JSONObject answered = house(landlord, 2, new JSONObject());
        JSONObject tenant = tenant(new JSONObject());
        match(tenant, landlord, answered, new JSONObject().put("tenantHasMatched", false));
        logInApp(tenant);

        TenantHomeActivity home = home();
        home.findViewById(R.id.btn_find_roomie).performClick();
        Intent find = waitForStarted(home);
        // The home marks the intent with fromHome, and the swiping screen is built from that same
        // intent.
        assertTrue(find.getBooleanExtra("fromHome", false));
        TenantFindYourRoomieActivity screen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, find).setup().get();
        waitUntil("the first house", () -> shown(screen) != null);
        // Of the five houses, the test expects the one named near to be shown first and the one
        // named far next. The dislike below then shows the empty view, so the other three are
        // never offered.
        assertEquals(near.getString("address"), shown(screen));
        android.view.ViewGroup details = screen.findViewById(R.id.details);
        String lines = "";
        // Each child is read as a TextView and followed by a newline, so contains can match whole
        // lines such as "Landlord: Lars Landlord\n".
        for (int i = 0; i < details.getChildCount(); i++) lines += ((TextView) details.getChildAt(i)).getText() + "\n";
        // The collected text is passed as the message, so a failure prints every detail line.
        assertTrue(lines, lines.contains("Characteristics: Furnished, Garden\n") && lines.contains("Landlord: Lars Landlord\n"));

        screen.findViewById(R.id.btn_favorite).performClick();
        // stored(tenant) is polled until the user's data contains the house's id.
        waitUntil("the favourite", () -> stored(tenant).toString().contains(id(near)));
        screen.findViewById(R.id.btn_like).performClick();
        // The next house is shown right after the click, with no waiting, even though saving the
        // answer is asynchronous.
        assertEquals(far.getString("address"), shown(screen));
        screen.findViewById(R.id.btn_dislike).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_houses).getVisibility());

        // Both saves are asynchronous, so the test waits until each house has exactly one answer.
        waitUntil("both answers", () -> matchesOf(tenant, far).length() == 1 && matchesOf(tenant, near).length() == 1);
        JSONObject like = matchesOf(tenant, near).getJSONObject(0);
        // A like saves tenantHasMatched true, and it names the house's landlord on the row.
        assertTrue(like.getBoolean("tenantHasMatched"));
        assertEquals(id(landlord), id(like.getJSONObject("landlord")));
        // A dislike also creates a Match row, with tenantHasMatched false.
        assertFalse(matchesOf(tenant, far).getJSONObject(0).getBoolean("tenantHasMatched"));
        // Two swipes must bring the counter to 13.
        waitUntil("two swipes counted", () -> stored(tenant).getInt("freeTenantSwipes") == 13);
    }

    @Test
    public void aLikeAnswersTheLandlordsMatchFromTheMatchesStartButton() throws Exception {
        JSONObject landlord = landlord();
        JSONObject house = house(landlord, 1, new JSONObject());
        JSONObject tenant = tenant(new JSONObject());
        // The landlord has already answered, so the tenant's like must update this row.
        JSONObject landlordsMatch = match(tenant, landlord, house, new JSONObject().put("landlordHasMatched", true));
        logInApp(tenant);

        TenantMatchesActivity matches = Robolectric.buildActivity(TenantMatchesActivity.class).setup().get();
        waitUntil("no matches yet", () -> matches.findViewById(R.id.no_match_view).getVisibility() == View.VISIBLE);
        matches.findViewById(R.id.btnstart_matching).performClick();
        // The matches screen starts the swiping screen, and that screen is built from the intent
        // it started.
        TenantFindYourRoomieActivity screen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, waitForStarted(matches)).setup().get();
        waitUntil("the house", () -> house.getString("address").equals(shown(screen)));
        screen.findViewById(R.id.btn_like).performClick();

        // optBoolean reads false while the row does not yet hold the field, so the condition waits
        // for the like itself.
        waitUntil("the answer", () -> matchesOf(tenant, house).getJSONObject(0).optBoolean("tenantHasMatched"));
        assertEquals(1, matchesOf(tenant, house).length());
        // The row keeps its original id, so it was updated in place rather than replaced.
        assertEquals(id(landlordsMatch), id(matchesOf(tenant, house).getJSONObject(0)));
    }

    @Test
    public void freeSwipesRunOutUnlessPremium() throws Exception {
        JSONObject landlord = landlord();
        JSONObject house = house(landlord, 1, new JSONObject());
        // With zero free swipes and no premium, every answer should be stopped.
        logInApp(tenant(new JSONObject().put("freeTenantSwipes", 0)));
        // An empty intent carries none of the flags that the home, search or favourites set.
        TenantFindYourRoomieActivity screen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, new Intent()).setup().get();
        waitUntil("the house", () -> shown(screen) != null);
        screen.findViewById(R.id.btn_like).performClick();
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.tenant_no_free_swipes_title), ((TextView) alert.findViewById(android.R.id.title)).getText().toString());
        // The alert's positive button leads to the profile, which opens on the premium offer.
        alert.findViewById(android.R.id.button1).performClick();
        Intent profile = waitForStarted(screen);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("showPremium", false));
        // The house is still shown, so the blocked like neither advanced the stack nor was
        // recorded.
        assertEquals(house.getString("address"), shown(screen));

        // A premium user with the same zero count may still answer, and the answer is saved.
        JSONObject premium = tenant(new JSONObject().put("freeTenantSwipes", 0).put("isPremium", true));
        logInApp(premium);
        TenantFindYourRoomieActivity premiumScreen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, new Intent()).setup().get();
        waitUntil("the house", () -> shown(premiumScreen) != null);
        premiumScreen.findViewById(R.id.btn_dislike).performClick();
        waitUntil("the premium user's answer", () -> matchesOf(premium, house).length() == 1);
    }

    @Test
    public void theFiltersNarrowTheHousesAndNoHouseLeftClosesTheSearch() throws Exception {
        // The nanoTime suffix makes the city unique, so the search can only find the four houses
        // made here.
        String city = "Searchville" + System.nanoTime();
        JSONObject landlord = landlord();
        // Of the four houses, only this one is expected to be shown. Its stored city has a country
        // suffix that the typed text lacks.
        JSONObject fits = house(landlord, 0, new JSONObject().put("city", city + ", Netherlands").put("composition", 1)
                .put("characteristics", new JSONArray("[2,4,7]")));
        // This one has a different composition. The next has only characteristic 2, and the last
        // differs by a surface area of 60.
        house(landlord, 0, new JSONObject().put("city", city).put("composition", 0).put("characteristics", new JSONArray("[2,4]")));
        house(landlord, 0, new JSONObject().put("city", city).put("composition", 1).put("characteristics", new JSONArray("[2]")));
        house(landlord, 0, new JSONObject().put("city", city).put("composition", 1).put("characteristics", new JSONArray("[2,4]"))
                .put("surfaceArea", 60));
        logInApp(tenant(new JSONObject()));

        ExtensiveSearchActivity search = Robolectric.buildActivity(ExtensiveSearchActivity.class).setup().get();
        ((RadioGroup) search.findViewById(R.id.rg_composition)).getChildAt(1).performClick();
        ViewGroup characteristics = search.findViewById(R.id.ll_chars);
        characteristics.getChildAt(2).performClick();
        characteristics.getChildAt(4).performClick();
        ((EditText) search.findViewById(R.id.auto_comp_textview)).setText(city);
        search.findViewById(R.id.btn_search).performClick();
        // The search screen starts the swiping screen for a result, so it can react when that
        // screen runs out of houses.
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();

        TenantFindYourRoomieActivity screen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, started.intent).setup().get();
        waitFor("the house", () -> shown(screen) != null);
        assertEquals(fits.getString("address"), shown(screen));
        screen.findViewById(R.id.btn_dislike).performClick();
        // Disliking the only house finishes the screen instead of showing the empty view.
        assertTrue(screen.isFinishing());
        assertEquals(ExtensiveSearchActivity.NO_MORE_ITEMS_RESULT_CODE, shadowOf(screen).getResultCode());

        // Robolectric does not deliver the result by itself, so it is handed to the search screen
        // by hand. The search then finishes as well.
        shadowOf(search).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(search.isFinishing());
    }

    @Test
    public void listsTheFavouritesAndATapOpensThatHouseOnTheSwipingScreen() throws Exception {
        JSONObject landlord = landlord();
        JSONObject nearby = house(landlord, 1, new JSONObject());
        // The favourite is priced and placed apart from the other house, yet it must still be
        // listed and shown first.
        JSONObject favourite = house(landlord, 500, new JSONObject().put("price", 650));
        JSONObject tenant = tenant(new JSONObject().put("favoriteHouses", new JSONArray().put(pointer("House", favourite))));
        logInApp(tenant);

        TenantFavoritesActivity favourites = Robolectric.buildActivity(TenantFavoritesActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.listview);
        waitFor("the favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter and shows the landlord's name.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.name);
        assertEquals("Lars Landlord", name.getText().toString());

        // a favourite added meanwhile shows after a pull to refresh
        backend("PUT", "users/" + id(tenant), new JSONObject().put("favoriteHouses",
                new JSONArray().put(pointer("House", favourite)).put(pointer("House", nearby))));
        // onRefresh is called directly, as the pull gesture would. The list must then reload the
        // user's favourites from the backend.
        favourites.onRefresh();
        waitFor("the refreshed favourites", () -> list.getAdapter().getCount() == 2);

        clickRow(list, 0);
        Intent swipe = waitForStarted(favourites);
        // fromFavorites tells the swiping screen to begin with the tapped house.
        assertTrue(swipe.getBooleanExtra("fromFavorites", false));
        TenantFindYourRoomieActivity screen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, swipe).setup().get();
        waitFor("the houses", () -> shown(screen) != null);
        assertEquals(favourite.getString("address"), shown(screen));
        screen.findViewById(R.id.btn_like).performClick();
        // After the tapped favourite, the screen goes on with the remaining houses, here the one
        // named nearby.
        assertEquals(nearby.getString("address"), shown(screen));
    }
}

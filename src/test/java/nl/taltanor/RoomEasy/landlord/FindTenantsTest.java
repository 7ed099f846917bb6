/*
 * Tests the landlord's side of finding tenants: swiping through nearby tenants, opening a
 * favourite, and answering a tenant from a match push. Setup helpers create a landlord, a house at
 * given coordinates and tenants who may like it; each test clicks through the screens and polls
 * the backend for the Match records and user fields each answer writes. openFromPush joins the
 * push cases: it waits for the backend push meant for the landlord's phone, delivers it as a
 * broadcast, and opens the activity the resulting notification would launch.
 */
package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Random;

import nl.taltanor.RoomEasy.Activities.LandlordFavoritesActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHousesActivity;
import nl.taltanor.RoomEasy.Activities.LandlordFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.LandlordFindYourRoomieNotificationActivity;
import nl.taltanor.RoomEasy.Activities.TenantFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.R;

public class FindTenantsTest extends LandlordTest {

    @Test
    public void likesAndPassesTenantsFromTheHome() throws Exception {
        // A place of this test's own, so only its tenants look near the house.
        Random random = new Random();
        // Random coordinates keep other tests' tenants away: latitude falls in [-50, 50) and
        // longitude in [-170, 170); for example nextInt values 60 and 200 with fractions 0.25 give
        // 10.25 and 30.25.
        double latitude = random.nextInt(100) - 50 + random.nextDouble(), longitude = random.nextInt(340) - 170 + random.nextDouble();
        var home = startAsLandlord(new JSONObject().put("firstName", "Lars"));
        String house = house(latitude, longitude);
        // This tenant sits on the house and has already liked it, and the screen must show it
        // first.
        JSONObject liked = tenant("Anna", latitude, longitude, 5);
        tenantLikes(liked, house);
        // A hundredth of a degree of latitude is about 1.1 km and a tenth about 11 km; the nearer
        // tenant must be shown, the farther one never, as the missing Match for it confirms.
        JSONObject near = tenant("Bram", latitude + 0.01, longitude, 5);
        JSONObject tooFar = tenant("Cas", latitude + 0.1, longitude, 5);

        home.findViewById(R.id.btn_find_roomie).performClick();
        var find = next(home, LandlordFindYourRoomieActivity.class);
        waitFor("the tenant who liked the house", () -> text(find, R.id.name).equals("Anna Tenant"));
        // The name is checked right after the like, with no backend wait, so the screen moves to
        // the next tenant at once.
        find.findViewById(R.id.btn_like).performClick();
        assertEquals("Bram Tenant", text(find, R.id.name));
        find.findViewById(R.id.btn_favorite).performClick();
        // The favourite tap keeps the second tenant on screen and the pass then answers it; with
        // the third tenant out of range the empty view shows.
        find.findViewById(R.id.btn_pass).performClick();
        assertEquals(View.VISIBLE, find.findViewById(R.id.no_tenants_view).getVisibility());

        // Answers are saved in the background, so this polls until the passed tenant has a Match,
        // the liked one's Match holds the landlord's answer, and the landlord has favourites.
        waitForBackend("the answers saved", () -> matchWith(near) != null && matchWith(liked).has("landlordHasMatched")
                && backendGet("users/" + landlord.getString("objectId")).has("favoriteTenants"));
        assertTrue(matchWith(liked).getBoolean("landlordHasMatched"));
        JSONObject passed = matchWith(near);
        // A pass is still stored, as a Match with landlordHasMatched false that points at the
        // house and is writable by that tenant through its ACL.
        assertFalse(passed.getBoolean("landlordHasMatched"));
        assertEquals(house, passed.getJSONObject("house").getString("objectId"));
        assertTrue(passed.getJSONObject("ACL").getJSONObject(near.getString("objectId")).getBoolean("write"));
        assertEquals(near.getString("objectId"), backendGet("users/" + landlord.getString("objectId"))
                .getJSONArray("favoriteTenants").getJSONObject(0).getString("objectId"));
        assertNull(matchWith(tooFar));

        // The answered tenants are not shown again.
        home.findViewById(R.id.btn_find_roomie).performClick();
        var again = next(home, LandlordFindYourRoomieActivity.class);
        // Reopened from the home, the find screen leaves out tenants already answered, so only the
        // empty view is left.
        waitFor("no tenants left", () -> again.findViewById(R.id.no_tenants_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void opensAFavouriteTenantToAnswer() throws Exception {
        // A favourite who looks far from the landlord's house.
        JSONObject favorite = tenant("Fenna", 48.8566, 2.3522, 5);
        // The favourite is written onto the landlord at sign-up, and the house is then placed far
        // from the favourite's coordinates.
        var home = startAsLandlord(new JSONObject().put("firstName", "Lars")
                .put("favoriteTenants", new JSONArray().put(pointer("_User", favorite.getString("objectId")))));
        String house = house(52.0907, 5.1214);

        home.findViewById(R.id.fav_btn).performClick();
        var favorites = next(home, LandlordFavoritesActivity.class);
        ListView list = favorites.findViewById(R.id.listview);
        waitFor("the favourite", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fenna Tenant", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // Tapping the row opens the find screen with the favourite first despite the distance;
        // liking it makes a Match tied to the landlord's house.
        list.performItemClick(row, 0, 0);
        var find = next(favorites, LandlordFindYourRoomieActivity.class);
        waitFor("the favourite first", () -> text(find, R.id.name).equals("Fenna Tenant"));
        find.findViewById(R.id.btn_like).performClick();
        waitForBackend("the like", () -> matchWith(favorite).getBoolean("landlordHasMatched"));
        assertEquals(house, matchWith(favorite).getJSONObject("house").getString("objectId"));
    }

    @Test
    public void aFavouriteAddedOnAnotherPhoneOpensWhileTheListRefreshes() throws Exception {
        JSONObject favorite = tenant("Fenna", 48.8566, 2.3522, 5);
        // Signing up here, rather than through startAsLandlord, lets the favourite be written on
        // the backend only after login, so the app's copy of the user lacks it.
        landlord = signUpVerified(newEmail(), "secret1", new JSONObject().put("firstName", "Lars").put("isLandlord", true));
        logInApp(landlord);
        backend("PUT", "users/" + id(landlord), new JSONObject()
                .put("favoriteTenants", new JSONArray().put(pointer("_User", id(favorite)))));
        var favorites = Robolectric.buildActivity(LandlordFavoritesActivity.class).setup().get();
        ListView list = favorites.findViewById(R.id.listview);
        waitFor("the favourite", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // a pull to refresh, and a tap before it ends
        favorites.onRefresh();
        // The tap comes right after onRefresh starts, before the reload ends; the favourite must
        // still reach the find screen's static showFavoriteTenant.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(id(favorite), LandlordFindYourRoomieActivity.showFavoriteTenant.getObjectId());
    }

    @Test
    public void answersEachTenantOnceFromTheMatchPush() throws Exception {
        // pushOnNewMatch is on, so the tenant's like sends the push that openFromPush waits for.
        startAsLandlord(new JSONObject().put("firstName", "Lars").put("pushOnNewMatch", true));
        String house = house(52.0907, 5.1214);
        JSONObject anna = tenant("Anna", 52.0907, 5.1214, 5), bram = tenant("Bram", 52.0907, 5.1214, 5);

        var screen = openFromPush(tenantLikes(anna, house));
        waitFor("the tenant", () -> text(screen, R.id.name).equals("Anna Tenant"));
        // Accepting closes the screen at once; the Match update is then polled on the backend.
        screen.findViewById(R.id.btn_accept).performClick();
        assertTrue(screen.isFinishing());
        waitForBackend("the acceptance", () -> matchWith(anna).optBoolean("landlordHasMatched"));
        // Opened again, the tenant shows without the answers.
        var again = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup().get();
        waitFor("the tenant again", () -> text(again, R.id.name).equals("Anna Tenant"));
        assertEquals(View.GONE, again.findViewById(R.id.buttons_layout).getVisibility());

        // The next push opens the answers again.
        var next = openFromPush(tenantLikes(bram, house));
        // The next push carries a new match id, so its screen shows the buttons again; waiting for
        // them makes sure the tenant loaded before the decline.
        waitFor("the next tenant", () -> next.findViewById(R.id.buttons_layout).getVisibility() == View.VISIBLE);
        assertEquals("Bram Tenant", text(next, R.id.name));
        next.findViewById(R.id.btn_decline).performClick();
        waitForBackend("the decline", () -> !matchWith(bram).getBoolean("landlordHasMatched"));
    }

    @Test
    public void aLikeFromTheTenantsScreenIsAcceptedFromItsPushIntoAMatchOnBothHomes() throws Exception {
        startAsLandlord(new JSONObject().put("firstName", "Lars").put("pushOnNewMatch", true));
        // Whole-number random coordinates give this test's house a place of its own, so the
        // tenant's find screen shows it.
        double latitude = new Random().nextInt(100) - 50, longitude = new Random().nextInt(340) - 170;
        house(latitude, longitude);
        JSONObject tenant = tenant("Anna", latitude, longitude, 5), tenantPhone = installationOf(tenant);
        // freeTenantSwipes and pushOnNewMatch are set on the tenant before its like; the
        // landlord's acceptance must then push to the tenant's installation.
        backend("PUT", "users/" + id(tenant), new JSONObject().put("freeTenantSwipes", 15).put("pushOnNewMatch", true));

        logInApp(tenant);
        var find = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, new Intent()).setup().get();
        waitFor("the house", () -> find.findViewById(R.id.house_view).getVisibility() == View.VISIBLE);
        find.findViewById(R.id.btn_like).performClick();
        waitForBackend("the like", () -> matchWith(tenant) != null);
        String match = id(matchWith(tenant));

        logInApp(landlord);
        var accept = openFromPush(match);
        waitFor("the tenant", () -> accept.findViewById(R.id.buttons_layout).getVisibility() == View.VISIBLE);
        accept.findViewById(R.id.btn_accept).performClick();
        // The acceptance pushes to the tenant's installation under "lm" with the match id, and its
        // alert names the landlord.
        waitForBackend("the match's push", () -> pushTo(tenantPhone, "lm", match) != null);
        assertEquals("You have a match with Lars", pushTo(tenantPhone, "lm", match).getString("alert"));

        // Both homes then count one new match, and the house row in the landlord's houses list
        // reports it as "1 match".
        var home = homeWith(LandlordHomeActivity.class, "numberOfNewMatchesLandlord");
        assertEquals("1", text(home, R.id.likes));
        home.findViewById(R.id.houses_btn).performClick();
        ListView houses = next(home, LandlordHousesActivity.class).findViewById(R.id.houses_listview);
        waitFor("the houses", () -> houses.getAdapter() != null);
        assertEquals("1 match", ((TextView) houses.getAdapter().getView(0, null, houses).findViewById(R.id.noOfMatches)).getText().toString());

        logInApp(tenant);
        assertEquals("1", text(homeWith(TenantHomeActivity.class, "numberOfNewMatches"), R.id.match_count));
    }

    /** Delivers the "tm" push that the landlord's phone got for the match, and taps its notification. */
    LandlordFindYourRoomieNotificationActivity openFromPush(String matchId) throws Exception {
        // The push is looked up on the backend by the landlord's installation, the "tm" key and
        // the match id, so this waits until the like has sent it.
        waitForBackend("the like's push", () -> pushTo(landlordPhone, "tm", matchId) != null);
        // The broadcast uses the Parse push receive action with the payload JSON under
        // com.parse.Data, limited to the app's own package.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", pushTo(landlordPhone, "tm", matchId).toString()));
        // Running the main looper for one second lets the receiver's posted work run before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Intent[] tap = new Intent[1];
        // The condition stores the tap intent in the one-element array as a side effect, since a
        // lambda cannot assign a local; it holds only when the first notification carries this
        // match id as matchId.
        waitFor("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty()
                && matchId.equals((tap[0] = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent()).getStringExtra("matchId")));
        assertEquals(LandlordFindYourRoomieNotificationActivity.class.getName(), tap[0].getComponent().getClassName());
        // The activity is built from the saved intent, so it gets the same extras a real tap would
        // deliver.
        return Robolectric.buildActivity(LandlordFindYourRoomieNotificationActivity.class, tap[0]).setup().get();
    }
}

package nl.taltanor.RoomEasy.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import nl.taltanor.RoomEasy.Activities.TenantFavoritesActivity;
import nl.taltanor.RoomEasy.Activities.TenantFindYourRoomieActivity;
import nl.taltanor.RoomEasy.R;

public class FavoritesTest extends TenantTest {

    @Test
    public void listsTheFavouritesAndATapOpensThatHouseOnTheSwipingScreen() throws Exception {
        JSONObject landlord = landlord();
        JSONObject nearby = house(landlord, 1, new JSONObject());
        JSONObject favourite = house(landlord, 500, new JSONObject().put("price", 650));
        JSONObject tenant = tenant(new JSONObject().put("favoriteHouses", new JSONArray().put(pointer("House", favourite))));
        logInApp(tenant);

        TenantFavoritesActivity favourites = Robolectric.buildActivity(TenantFavoritesActivity.class).setup().get();
        ListView list = favourites.findViewById(R.id.listview);
        waitFor("the favourites", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.name);
        assertEquals("Lars Landlord", name.getText().toString());

        // a favourite added meanwhile shows after a pull to refresh
        backend("PUT", "users/" + tenant.getString("objectId"), new JSONObject().put("favoriteHouses",
                new JSONArray().put(pointer("House", favourite)).put(pointer("House", nearby))));
        favourites.onRefresh();
        waitFor("the refreshed favourites", () -> list.getAdapter().getCount() == 2);

        clickRow(list, 0);
        Intent swipe = waitForStarted(favourites);
        assertTrue(swipe.getBooleanExtra("fromFavorites", false));
        TenantFindYourRoomieActivity screen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, swipe).setup().get();
        waitFor("the houses", () -> FindRoomTest.shown(screen) != null);
        assertEquals(favourite.getString("address"), FindRoomTest.shown(screen));
        screen.findViewById(R.id.btn_like).performClick();
        assertEquals(nearby.getString("address"), FindRoomTest.shown(screen));
    }
}

package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import nl.taltanor.RoomEasy.Activities.LandlordFavoritesActivity;
import nl.taltanor.RoomEasy.Activities.LandlordFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.R;

public class FavoritesTest extends LandlordTest {

    @Test
    public void opensAFavouriteTenantToAnswer() throws Exception {
        // A favourite who looks far from the landlord's house.
        JSONObject favorite = tenant("Fenna", 48.8566, 2.3522, 5);
        LandlordHomeActivity home = startAsLandlord(new JSONObject().put("firstName", "Lars")
                .put("favoriteTenants", new JSONArray().put(pointer("_User", favorite.getString("objectId")))));
        String house = house("Kade 1", 52.0907, 5.1214);

        home.findViewById(R.id.fav_btn).performClick();
        LandlordFavoritesActivity favorites = next(home, LandlordFavoritesActivity.class);
        ListView list = favorites.findViewById(R.id.listview);
        waitFor("the favourite", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fenna Tenant", ((TextView) row.findViewById(R.id.name)).getText().toString());

        list.performItemClick(row, 0, 0);
        LandlordFindYourRoomieActivity find = next(favorites, LandlordFindYourRoomieActivity.class);
        assertTrue(find.getIntent().getBooleanExtra("fromFavorites", false));
        waitFor("the favourite first", () -> text(find, R.id.name).equals("Fenna Tenant"));
        find.findViewById(R.id.btn_like).performClick();
        waitForBackend("the like", () -> matchWith(favorite) != null);
        assertTrue(matchWith(favorite).getBoolean("landlordHasMatched"));
        assertEquals(house, matchWith(favorite).getJSONObject("house").getString("objectId"));
    }
}

package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import nl.taltanor.RoomEasy.Activities.AddHouseActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHousesActivity;
import nl.taltanor.RoomEasy.R;

public class HousesTest extends LandlordTest {

    @Test
    public void listsTheLandlordsHousesOnly() throws Exception {
        backend("POST", "classes/House", new JSONObject().put("address", "Someone else's").put("price", 500)
                .put("landlord", pointer("_User", signUpVerified(newEmail(), "secret1", new JSONObject()).getString("objectId"))));
        LandlordHomeActivity home = startAsLandlord(new JSONObject().put("firstName", "Lars"));
        house("Kade 1", 52.0907, 5.1214);
        house("Kade 2", 52.0907, 5.1214);

        home.findViewById(R.id.houses_btn).performClick();
        LandlordHousesActivity houses = next(home, LandlordHousesActivity.class);
        ListView list = houses.findViewById(R.id.houses_listview);
        waitFor("the houses", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, houses.findViewById(R.id.no_houses_view).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Utrecht", ((TextView) row.findViewById(R.id.city)).getText().toString());
        assertEquals("€600", ((TextView) row.findViewById(R.id.price)).getText().toString());

        houses.findViewById(R.id.addhouse_btn).performClick();
        started(houses, AddHouseActivity.class);
    }
}

package nl.taltanor.RoomEasy.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import nl.taltanor.RoomEasy.Activities.ExtensiveSearchActivity;
import nl.taltanor.RoomEasy.Activities.TenantFindYourRoomieActivity;
import nl.taltanor.RoomEasy.R;

public class ExtensiveSearchTest extends TenantTest {

    @Test
    public void theFiltersNarrowTheHousesAndNoHouseLeftClosesTheSearch() throws Exception {
        String city = "Searchville" + System.nanoTime();
        JSONObject landlord = landlord();
        JSONObject fits = house(landlord, 0, new JSONObject().put("city", city + ", Netherlands").put("composition", 1)
                .put("characteristics", new JSONArray("[2,4,7]")));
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
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();

        TenantFindYourRoomieActivity screen = Robolectric.buildActivity(TenantFindYourRoomieActivity.class, started.intent).setup().get();
        waitFor("the house", () -> FindRoomTest.shown(screen) != null);
        assertEquals(fits.getString("address"), FindRoomTest.shown(screen));
        screen.findViewById(R.id.btn_dislike).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(ExtensiveSearchActivity.NO_MORE_ITEMS_RESULT_CODE, shadowOf(screen).getResultCode());

        shadowOf(search).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(search.isFinishing());
    }
}

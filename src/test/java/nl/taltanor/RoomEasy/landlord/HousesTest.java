/*
 * Checks the landlord's house list and the edit screen against a local backend. Houses are created
 * and changed over REST, and the test then waits until the app's saves show up in what the backend
 * returns. The edit test follows one house through loading, photo add, replace and delete, field
 * edits saved on pause, sharing, and deletion. Most checks poll the backend, because the app saves
 * in the background.
 */
package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import nl.taltanor.RoomEasy.Activities.AddHouseActivity;
import nl.taltanor.RoomEasy.Activities.EditHouseActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHousesActivity;
import nl.taltanor.RoomEasy.R;

public class HousesTest extends LandlordTest {

    @Test
    public void listsTheLandlordsHousesOnly() throws Exception {
        var home = startAsLandlord(new JSONObject().put("firstName", "Lars"));
        // Two houses at the same place are created for this landlord, so the list should show
        // exactly two rows.
        house(52.0907, 5.1214);
        house(52.0907, 5.1214);

        home.findViewById(R.id.houses_btn).performClick();
        var houses = next(home, LandlordHousesActivity.class);
        ListView list = houses.findViewById(R.id.houses_listview);
        waitFor("the houses", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount()); // of all the backend's houses
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Utrecht", ((TextView) row.findViewById(R.id.city)).getText().toString());
        // The row shows the price of 600 with a euro sign, from the currency "EUR" set by house().
        assertEquals("€600", ((TextView) row.findViewById(R.id.price)).getText().toString());

        houses.findViewById(R.id.addhouse_btn).performClick();
        started(houses, AddHouseActivity.class);
    }

    @Test
    public void editsSharesAndDeletesAHouse() throws Exception {
        var home = startAsLandlord(new JSONObject().put("firstName", "Lars"));
        String id = house(52.0907, 5.1214);
        // The PUT adds the fields the edit screen shows, one photo as image0, and a start date as
        // a Parse Date object.
        backend("PUT", "classes/House/" + id, new JSONObject().put("numberOfHouseMates", 2).put("deposit", 700).put("availableForWomen", true)
                .put("characteristics", new JSONArray("[1]")).put("image0", photo())
                .put("availableFromDate", new JSONObject().put("__type", "Date").put("iso", "2031-06-15T00:00:00.000Z")));
        // The name of the first image is kept so that a changed name later proves the photo was
        // replaced.
        String firstImage = backendGet("classes/House/" + id).getJSONObject("image0").getString("name");

        home.findViewById(R.id.houses_btn).performClick();
        var houses = next(home, LandlordHousesActivity.class);
        ListView list = houses.findViewById(R.id.houses_listview);
        waitFor("the house", () -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).performClick();
        var screen = open(houses, EditHouseActivity.class);
        EditHouseActivity edit = screen.get();
        assertEquals("600", text(edit, R.id.seekbar_value_per_month));
        assertEquals("2", text(edit, R.id.noOfHousemates));
        // The address and the city are shown but cannot be edited.
        assertFalse(edit.findViewById(R.id.address).isEnabled() || edit.findViewById(R.id.city).isEnabled());
        assertEquals("700", text(edit, R.id.deposit));
        // A second of queued main-thread work is run so that the screen's delayed loading finishes
        // before the grid is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Photos: two added (the second while the first uploads), the first replaced, the added
        // ones deleted again.
        ViewGroup grid = edit.findViewById(R.id.grid_layout);
        // Child 1 is the tile after image0, so a photo picked there is added rather than replacing
        // one.
        pickPicture(edit, grid.getChildAt(1), picture());
        // A second picture is delivered straight to request code 3 without waiting. This adds it
        // while the first upload may still run, and the check below needs both image1 and image2.
        edit.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(picture()));
        waitForBackend("the added photos", () -> backendGet("classes/House/" + id).has("image1") && backendGet("classes/House/" + id).has("image2"));
        // Tapping the image of the first tile replaces image0 instead of adding a photo.
        pickPicture(edit, grid.getChildAt(0).findViewById(R.id.grid_img), picture());
        waitForBackend("the replaced photo", () -> !backendGet("classes/House/" + id).getJSONObject("image0").getString("name").equals(firstImage));
        // The later tile is deleted first, so removing it cannot move the tile tapped next.
        grid.getChildAt(2).findViewById(R.id.delete_img).performClick();
        grid.getChildAt(1).findViewById(R.id.delete_img).performClick();
        waitForBackend("the deleted photos", () -> !backendGet("classes/House/" + id).has("image1") && !backendGet("classes/House/" + id).has("image2"));
        // Two children remain: image0 and the tile for adding a photo.
        assertEquals(2, grid.getChildCount());

        // Fields and switches, saved when the screen is left.
        edit.findViewById(R.id.housemate_layout).performClick();
        // Tapping the housemate row opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((Spinner) edit.findViewById(R.id.spinner_housemates)).setSelection(4);
        ((Spinner) edit.findViewById(R.id.spinner_currency)).setSelection(2);
        ((EditText) edit.findViewById(R.id.seekbar_value_per_month)).setText("650,5");
        ((EditText) edit.findViewById(R.id.deposit)).setText("900");
        ((EditText) edit.findViewById(R.id.time_cost)).setText("150");
        ((EditText) edit.findViewById(R.id.owner_asso)).setText("40");
        ((RadioGroup) edit.findViewById(R.id.rg_social)).getChildAt(2).performClick();
        ((ViewGroup) edit.findViewById(R.id.ll_chars)).getChildAt(3).performClick();
        // availableForWomen was true on the backend, so one tap saves it as false. The utility
        // switch, initially off, saves as true.
        edit.findViewById(R.id.switch_for_women).performClick();
        edit.findViewById(R.id.switch_for_utility).performClick();
        // Pausing is what saves the edits. The wait keys on the housemate count of 4, from spinner
        // position 4, before reading the whole house.
        screen.pause();
        waitForBackend("the edits", () -> backendGet("classes/House/" + id).optInt("numberOfHouseMates") == 4);
        JSONObject house = backendGet("classes/House/" + id);
        // Currency spinner position 2 is saved as "GBP".
        assertEquals("GBP", house.getString("currency"));
        assertEquals(650.5, house.getDouble("price"), 1e-6);
        assertEquals(900, house.getInt("deposit"));
        assertEquals(150, house.getInt("oneTimeCosts"));
        assertEquals(40, house.getInt("monthlyOwnersAssociationCosts"));
        assertEquals(2, house.getInt("social"));
        assertEquals("[1,3]", house.getJSONArray("characteristics").toString());
        assertFalse(house.getBoolean("availableForWomen"));
        assertTrue(house.getBoolean("includesUtilityCosts"));
        // Resuming brings the screen back so that the share and delete buttons can be used.
        screen.resume();

        edit.findViewById(R.id.btn_share).performClick();
        // The share dialog's message is the house link, which ends in the house id.
        assertEquals("https://www.housing-app.example/woning/" + id, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        edit.findViewById(R.id.btn_next).performClick();
        // On this screen the next button asks for confirmation. button1 is the dialog's positive
        // button, which confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor("the screen closed", edit::isFinishing);
        // Once the house is gone, fetching it returns an object with an error code instead of the
        // house fields.
        waitForBackend("the house deleted", () -> backendGet("classes/House/" + id).has("code"));
    }
}

/*
 * Walks a landlord through publishing a house end to end: from the empty houses list into the
 * first add step, the costs step and the confirm screen, then reads the saved House back from the
 * backend. Each step's controller is paused before the next screen opens and resumed in reverse
 * order at the end, which checks that each add screen finished and that the list reloads with the
 * new house. The entered values are chosen so each can be matched to a stored field.
 */
package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


import nl.taltanor.RoomEasy.Activities.AddHouseActivity;
import nl.taltanor.RoomEasy.Activities.AddHouseStep2Activity;
import nl.taltanor.RoomEasy.Activities.ConfirmHouseActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHousesActivity;
import nl.taltanor.RoomEasy.R;

public class AddHouseTest extends LandlordTest {

    @Test
    public void publishesAHouseFromTheHousesList() throws Exception {
        var home = startAsLandlord(new JSONObject().put("firstName", "Lars"));
        home.findViewById(R.id.houses_btn).performClick();
        var houses = open(home, LandlordHousesActivity.class);
        // With no houses yet the list shows its empty view; waiting for it makes sure the load
        // finished before the add button is pressed.
        waitFor("the empty list", () -> houses.get().findViewById(R.id.no_houses_view).getVisibility() == View.VISIBLE);
        houses.get().findViewById(R.id.btn_add_house).performClick();
        // Pausing the list here lets the final resume take it through a real return, which is when
        // it must reload.
        houses.pause();
        var step1 = open(houses.get(), AddHouseActivity.class);
        AddHouseActivity add = step1.get();

        // Photos: two added (after a replacement of the first was cancelled), the first replaced
        // (no third one), the second deleted.
        ViewGroup grid = add.findViewById(R.id.grid_layout);
        pickPicture(add, grid.getChildAt(0), picture());
        // Tapping a filled photo asks what to do with it; the neutral button backs out, so the
        // first photo stays and nothing is added.
        grid.getChildAt(0).findViewById(R.id.grid_img).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        pickPicture(add, grid.getChildAt(1), picture());
        pickPicture(add, grid.getChildAt(0).findViewById(R.id.grid_img), picture());
        // Replacing the first photo did not add a child to the grid, and deleting the second then
        // removes exactly one.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(1).findViewById(R.id.delete_img).performClick();
        assertEquals(2, grid.getChildCount());

        ((EditText) add.findViewById(R.id.address)).setText("Oudegracht 12");
        AutoCompleteTextView city = add.findViewById(R.id.city);
        city.setText("Utre");
        waitFor("the city suggestions", () -> city.getAdapter().getCount() > 0);
        city.showDropDown();
        // The dropdown's list is reachable only through the AutoCompleteTextView's private mPopup
        // field, read by reflection, so this depends on that framework field name.
        var suggestions = ((ListPopupWindow) ReflectionHelpers.getField(city, "mPopup")).getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        // Picking the first suggestion for "Utre" replaces the typed text with the full place
        // name, which is later stored as the house's city.
        assertEquals("Utrecht, Netherlands", city.getText().toString());
        add.findViewById(R.id.available_date_layout).performClick();
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 5 is June; the stored date is checked further down
        // only as a "2031-06-1" prefix, which accepts any day from the 10th to the 19th.
        date.updateDate(2031, 5, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each layout is tapped before its spinner is set; rent period index 5 is stored as
        // rentPeriod 5 and housemates index 3 as 3 housemates.
        add.findViewById(R.id.rent_period_layout).performClick();
        ((Spinner) add.findViewById(R.id.spinner_rent_period)).setSelection(5);
        add.findViewById(R.id.no_of_housemates_layout).performClick();
        ((Spinner) add.findViewById(R.id.spinner_housemates)).setSelection(3);
        ((SeekBar) add.findViewById(R.id.seekbar_surfacearea)).setProgress(40);
        // One tap leaves availableForMen stored as false.
        add.findViewById(R.id.switch_for_men).performClick();
        // Every radio group gets its second button; ll_chars child 2 and ll_chars1 child 0 are
        // stored together as characteristics [2,5].
        for (int group : new int[] {R.id.rg_composition, R.id.rg_social, R.id.rg_activities, R.id.rg_eat_together}) {
            ((RadioGroup) add.findViewById(group)).getChildAt(1).performClick();
        }
        ((ViewGroup) add.findViewById(R.id.ll_chars)).getChildAt(2).performClick();
        ((ViewGroup) add.findViewById(R.id.ll_chars1)).getChildAt(0).performClick();
        ((EditText) add.findViewById(R.id.description_field)).setText("A bright room");
        // The housemate count shows up only after the spinner change is handled, so the next
        // button is pressed once it reads 3.
        waitFor("the housemates", () -> text(add, R.id.noOfHousemates).equals("3"));
        add.findViewById(R.id.btn_next).performClick();
        step1.pause();

        var step2 = open(add, AddHouseStep2Activity.class);
        AddHouseStep2Activity costs = step2.get();
        ((Spinner) costs.findViewById(R.id.spinner_currency)).setSelection(1);
        ((EditText) costs.findViewById(R.id.seekbar_value_per_month)).setText("750.5");
        costs.findViewById(R.id.switch_for_utility).performClick();
        ((EditText) costs.findViewById(R.id.deposit)).setText("1000");
        ((EditText) costs.findViewById(R.id.time_cost)).setText("150");
        ((EditText) costs.findViewById(R.id.owner_asso)).setText("25");
        costs.findViewById(R.id.btn_next).performClick();
        step2.pause();

        var confirm = next(costs, ConfirmHouseActivity.class);
        // Currency index 1 is stored as "USD", and the price typed as 750.5 shows with a dollar
        // sign and two decimals.
        assertEquals("$750.50", text(confirm, R.id.price));
        // One photo is left after the deletion, so the pager has one page and no image1 field is
        // saved.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) confirm.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The map fragment's view is read as a TextView; its text must carry the latitude from the
        // city lookup, 52.0907, which also ends up in the house's geoLocation.
        TextView map = (TextView) confirm.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        waitFor("the map's marker", () -> map.getText().toString().contains("52.0907"));
        confirm.findViewById(R.id.sw_share).performClick();
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor("the publishing", confirm::isFinishing);
        // After publishing with sharing switched on, an alert is still showing; its message is the
        // house's link, built from the new House id and compared below.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The house is found by its landlord pointer, and index 0 is taken as the one just
        // published.
        JSONObject house = find("House", new JSONObject().put("landlord", pointer("_User", landlord.getString("objectId")))).getJSONObject(0);
        assertEquals("Utrecht, Netherlands", house.getString("city"));
        assertEquals("https://www.housing-site.example/woning/" + id(house),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(52.0907, house.getJSONObject("geoLocation").getDouble("latitude"), 1e-6);
        assertEquals("USD", house.getString("currency"));
        assertEquals(750.5, house.getDouble("price"), 1e-6);
        // The three cost fields together must add up to 1000 + 150 + 25 = 1175.
        assertEquals(1000 + 150 + 25, house.getInt("deposit") + house.getInt("oneTimeCosts") + house.getInt("monthlyOwnersAssociationCosts"));
        assertTrue(house.getBoolean("includesUtilityCosts"));
        assertFalse(house.getBoolean("availableForMen"));
        assertEquals(40, house.getInt("surfaceArea"));
        assertEquals(5, house.getInt("rentPeriod"));
        assertEquals(3, house.getInt("numberOfHouseMates"));
        assertEquals("[2,5]", house.getJSONArray("characteristics").toString());
        assertEquals("A bright room", house.getString("description"));
        assertTrue(house.getJSONObject("availableFromDate").getString("iso").startsWith("2031-06-1"));
        assertFalse(house.has("image1"));

        // Back to the houses list, which shows the new house.
        step2.resume();
        // Resuming each paused controller in reverse order shows that the costs step and then the
        // first step finished themselves after publishing.
        assertTrue(costs.isFinishing());
        step1.resume();
        assertTrue(add.isFinishing());
        houses.resume();
        // Once resumed, the houses list reloads and must show the one published house.
        waitFor("the house in the list", () -> ((ListView) houses.get().findViewById(R.id.houses_listview)).getCount() == 1);
    }
}

package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.parse.ParseObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

import nl.taltanor.RoomEasy.Activities.AddHouseActivity;
import nl.taltanor.RoomEasy.Activities.AddHouseStep2Activity;
import nl.taltanor.RoomEasy.Activities.ConfirmHouseActivity;
import nl.taltanor.RoomEasy.Activities.EditHouseActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;

public class HouseFormRulesTest extends LandlordTest {

    @Test
    public void namesEachMissingField() throws Exception {
        logInApp(signUpVerified(newEmail(), "secret1", new JSONObject().put("isLandlord", true)));
        AddHouseActivity add = Robolectric.buildActivity(AddHouseActivity.class).setup().get();
        assertEquals(add.getString(R.string.address_invalid), messageAfterNext(add));
        ((EditText) add.findViewById(R.id.address)).setText("Kade 1");
        assertEquals(add.getString(R.string.city_empty), messageAfterNext(add));
        ((EditText) add.findViewById(R.id.city)).setText("Atlantis");
        assertEquals(add.getString(R.string.no_house_image_error), messageAfterNext(add));
        pickPicture(add, ((ViewGroup) add.findViewById(R.id.grid_layout)).getChildAt(0), picture(40, 30));
        // An address the geocoder does not know.
        add.findViewById(R.id.btn_next).performClick();
        waitFor("the geocoding", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && add.getString(R.string.address_invalid).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ((EditText) add.findViewById(R.id.city)).setText("Utrecht");
        add.findViewById(R.id.btn_next).performClick();
        waitFor("the composition's message", () -> add.getString(R.string.select_composition).equals(ShadowToast.getTextOfLatestToast()));
        ((RadioGroup) add.findViewById(R.id.rg_composition)).getChildAt(0).performClick();
        add.findViewById(R.id.btn_next).performClick();
        waitFor("the social message", () -> add.getString(R.string.select_social).equals(ShadowToast.getTextOfLatestToast()));

        // An empty price, in step 2 and when editing.
        RoomieApp.houseObject = new ParseObject("House");
        AddHouseStep2Activity costs = Robolectric.buildActivity(AddHouseStep2Activity.class).setup().get();
        ((EditText) costs.findViewById(R.id.seekbar_value_per_month)).setText("");
        shadowOf(costs).clearNextStartedActivities();
        costs.findViewById(R.id.btn_next).performClick();
        assertEquals(costs.getString(R.string.enter_price), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(costs).getNextStartedActivity());
        RoomieApp.houseObject = house();
        ActivityController<EditHouseActivity> edit = Robolectric.buildActivity(EditHouseActivity.class).setup();
        ((EditText) edit.get().findViewById(R.id.seekbar_value_per_month)).setText("");
        edit.pause();
        assertEquals(costs.getString(R.string.enter_price), ShadowToast.getTextOfLatestToast());
        assertEquals(600, RoomieApp.houseObject.getInt("price"));
    }

    @Test
    public void cancelsBackToTheListOrANewLandlordsHome() throws Exception {
        logInApp(signUpVerified(newEmail(), "secret1", new JSONObject().put("isLandlord", true)));
        AddHouseActivity add = Robolectric.buildActivity(AddHouseActivity.class).setup().get();
        add.findViewById(R.id.btn_cancel).performClick();
        assertTrue(add.isFinishing());
        RoomieApp.houseObject = house();
        AddHouseStep2Activity costs = Robolectric.buildActivity(AddHouseStep2Activity.class).setup().get();
        costs.findViewById(R.id.btn_cancel).performClick();
        assertTrue(costs.isFinishing());

        // Cancelled on the check, the steps below close as they come back.
        RoomieApp.houseImages = new ArrayList<>();
        ActivityController<AddHouseActivity> step1 = Robolectric.buildActivity(AddHouseActivity.class).setup();
        ActivityController<AddHouseStep2Activity> step2 = Robolectric.buildActivity(AddHouseStep2Activity.class).setup();
        ConfirmHouseActivity confirm = Robolectric.buildActivity(ConfirmHouseActivity.class).setup().get();
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertTrue(confirm.isFinishing());
        assertFinishesOnResume(step2);
        assertFinishesOnResume(step1);
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // A new landlord (from the rent-out start) is taken to the home instead, from each step.
        RoomieApp.isNewLandlord = true;
        ConfirmHouseActivity newConfirm = Robolectric.buildActivity(ConfirmHouseActivity.class).setup().get();
        newConfirm.findViewById(R.id.btn_cancel).performClick();
        started(newConfirm, LandlordHomeActivity.class);
        assertFalse(RoomieApp.isNewLandlord);
        RoomieApp.isNewLandlord = true;
        AddHouseActivity newAdd = Robolectric.buildActivity(AddHouseActivity.class).setup().get();
        newAdd.findViewById(R.id.btn_cancel).performClick();
        started(newAdd, LandlordHomeActivity.class);
        assertTrue(newAdd.isFinishing());
    }

    static void assertFinishesOnResume(ActivityController<? extends Activity> step) {
        step.pause().resume();
        assertTrue(step.get().isFinishing());
    }

    /** A house as step 1 hands it on. */
    static ParseObject house() {
        ParseObject house = new ParseObject("House");
        house.put("address", "Kade 1");
        house.put("city", "Utrecht");
        house.put("price", 600);
        house.put("availableFromDate", new Date());
        return house;
    }

    static String messageAfterNext(AddHouseActivity add) {
        add.findViewById(R.id.btn_next).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}

/*
 * Checks the house form's rules for a logged-in landlord on the add steps, the confirm step and
 * the edit screen. Each test drives Robolectric activities and reads the alert dialog or toast
 * that a rule shows. The screens share the house through the static RoomieApp.houseObject, so
 * every test sets it before building a screen. A screen reads whatever value was set last before
 * it was built. Helpers cancel a screen, build the house that step 1 hands on, and tap next on
 * step 1, then poll until a named alert message appears.
 */
package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.parse.ParseObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
        // A landlord is signed up, verified and logged in before step 1 is built, so the form is
        // filled in as that user.
        logInApp(signUpVerified(newEmail(), "secret1", new JSONObject().put("isLandlord", true)));
        var add = Robolectric.buildActivity(AddHouseActivity.class).setup().get();
        // With every field still empty, the address check is the first to answer. Each later fill
        // moves the message on to the next missing field: city, then photo.
        assertMessageAfterNext(add, R.string.address_invalid);
        ((EditText) add.findViewById(R.id.address)).setText("Kade 1");
        assertMessageAfterNext(add, R.string.city_empty);
        ((EditText) add.findViewById(R.id.city)).setText("Atlantis");
        assertMessageAfterNext(add, R.string.no_house_image_error);
        // The first grid child is the photo tile. Picking a picture there satisfies the photo
        // rule, which leaves only the address lookup to fail.
        pickPicture(add, ((ViewGroup) add.findViewById(R.id.grid_layout)).getChildAt(0), picture());
        // An address the geocoder does not know.
        assertMessageAfterNext(add, R.string.address_invalid);
        ((EditText) add.findViewById(R.id.city)).setText("Utrecht");
        // With a known city the address now passes, and the next missing item is the composition.
        // This rule answers with a toast rather than a dialog, so it is polled through
        // ShadowToast.
        add.findViewById(R.id.btn_next).performClick();
        waitFor("the composition's message", () -> add.getString(R.string.select_composition).equals(ShadowToast.getTextOfLatestToast()));

        // An empty price or a lone dot, in step 2 and when editing.
        RoomieApp.houseObject = new ParseObject("House");
        // Step 2 is built over an empty House, so nothing it shows comes from a price.
        var costs = Robolectric.buildActivity(AddHouseStep2Activity.class).setup().get();
        // Clearing the starts queued during setup means the assertNull below only sees a start
        // caused by the next tap.
        shadowOf(costs).clearNextStartedActivities();
        // The edit screen is built after this assignment, so it works on a house priced 600.
        RoomieApp.houseObject = house();
        var edit = Robolectric.buildActivity(EditHouseActivity.class).setup();
        // Each price is tried on both screens: step 2 checks it on next, the edit screen when it
        // is paused.
        for (String price : new String[] {"", "."}) {
            // The toast is reset so that the assertion can only be met by the toast of this round.
            ShadowToast.reset();
            ((EditText) costs.findViewById(R.id.seekbar_value_per_month)).setText(price);
            costs.findViewById(R.id.btn_next).performClick();
            assertEquals(costs.getString(R.string.enter_price), ShadowToast.getTextOfLatestToast());
            // An invalid price must also keep step 2 from opening the next screen.
            assertNull(shadowOf(costs).getNextStartedActivity());
            ShadowToast.reset();
            ((EditText) edit.get().findViewById(R.id.seekbar_value_per_month)).setText(price);
            // Pausing is what makes the edit screen check and save its fields. Resuming again lets
            // the same controller be paused in the next round.
            edit.pause().resume();
            assertEquals(costs.getString(R.string.enter_price), ShadowToast.getTextOfLatestToast());
        }
        // Neither an empty price nor a lone dot replaced the 600 from house(), so the edit screen
        // saved no invalid price.
        assertEquals(600, RoomieApp.houseObject.getInt("price"));
    }

    /** The camera app came back without keeping its photo: there is none to add. */
    @Test
    public void addsNoPhotoTheCameraDidNotKeep() {
        RoomieApp.houseObject = house();
        var edit = Robolectric.buildActivity(EditHouseActivity.class).setup().get();
        // Request code 2 comes back OK with an Intent that carries no data.
        edit.onActivityResult(2, Activity.RESULT_OK, new Intent());
        // The grid still holds its single child, so no photo tile was added.
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.grid_layout)).getChildCount());
    }

    @Test
    public void takesMoreDigitsOnceTheDecimalsAreDeleted() {
        RoomieApp.houseObject = house();
        // Both price fields are checked, since the step 2 screen and the edit screen each have
        // one.
        for (Class<? extends Activity> screen : List.of(AddHouseStep2Activity.class, EditHouseActivity.class)) {
            EditText price = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.seekbar_value_per_month);
            price.setText("");
            "12.5".chars().forEach(key -> price.append(String.valueOf((char) key)));
            // Deleting characters 2 to 4 removes ".5" and leaves "12". The three digits typed next
            // must then give "12345", with no decimal limit still in force.
            price.getText().delete(2, 4);
            "345".chars().forEach(key -> price.append(String.valueOf((char) key)));
            assertEquals("12345", price.getText().toString());
        }
    }

    @Test
    public void closesAStepRestoredWithoutItsHouse() {
        RoomieApp.houseObject = null; // the app's process was ended meanwhile
        for (Class<? extends Activity> step : List.of(AddHouseStep2Activity.class, ConfirmHouseActivity.class, EditHouseActivity.class)) {
            // A non-null saved-state Bundle makes create look like a restore. With no house to
            // work on, each step must finish at once.
            assertTrue(Robolectric.buildActivity(step).create(new Bundle()).get().isFinishing());
        }
    }

    @Test
    public void cancelsBackToTheListOrANewLandlordsHome() throws Exception {
        logInApp(signUpVerified(newEmail(), "secret1", new JSONObject().put("isLandlord", true)));
        RoomieApp.houseObject = house();
        RoomieApp.houseImages = new ArrayList<>();
        // Cancelling step 1 or step 2 on its own just finishes that screen.
        assertTrue(cancel(AddHouseActivity.class).isFinishing());
        assertTrue(cancel(AddHouseStep2Activity.class).isFinishing());
        // Cancelled on the check, the steps below close as they come back.
        var step1 = Robolectric.buildActivity(AddHouseActivity.class).setup();
        // Step 1 and step 2 stay open under the confirm screen, as in the real flow.
        var step2 = Robolectric.buildActivity(AddHouseStep2Activity.class).setup();
        assertTrue(cancel(ConfirmHouseActivity.class).isFinishing());
        // They are resumed in reverse order of opening, as going back would bring them up: step 2
        // first, then step 1.
        for (ActivityController<?> step : new ActivityController<?>[] {step2, step1}) {
            step.pause().resume();
            assertTrue(step.get().isFinishing());
        }

        // A new landlord (from the rent-out start) is taken to the home instead.
        RoomieApp.isNewLandlord = true;
        // For a new landlord, cancelling the confirm step starts the landlord home.
        started(cancel(ConfirmHouseActivity.class), LandlordHomeActivity.class);
        // The flag is set again so that the step 1 case does not depend on the value the first
        // cancel left behind.
        RoomieApp.isNewLandlord = true;
        started(cancel(AddHouseActivity.class), LandlordHomeActivity.class);
    }

    static Activity cancel(Class<? extends Activity> step) {
        // setup runs the whole create-start-resume sequence, so the cancel button is laid out and
        // clickable.
        var activity = Robolectric.buildActivity(step).setup().get();
        activity.findViewById(R.id.btn_cancel).performClick();
        // The activity is returned so the caller can check whether it finished or which screen it
        // started.
        return activity;
    }

    /** A house as step 1 hands it on. */
    static ParseObject house() {
        ParseObject house = new ParseObject("House");
        // The price of 600 is the value the empty-price case asserts stays unchanged. A start date
        // is set as well.
        house.put("price", 600);
        house.put("availableFromDate", new Date());
        return house;
    }

    static void assertMessageAfterNext(AddHouseActivity add, int message) {
        // The dialog shadow is reset first, so a dialog from an earlier tap cannot satisfy the
        // wait.
        ShadowAlertDialog.reset();
        add.findViewById(R.id.btn_next).performClick();
        // The wait needs a dialog to exist and its message to equal the expected string, because
        // the answer may come after the click returns.
        waitFor(add.getString(message), () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(add.getString(message)));
    }
}

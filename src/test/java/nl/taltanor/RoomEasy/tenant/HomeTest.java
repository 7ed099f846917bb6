/*
 * Covers a tenant's first screens: preferences, then tags, then the home. Each test seeds users
 * and houses on the backend, logs the app in and builds the screens with Robolectric. click taps a
 * home button and checks the next started activity, which also removes that activity from the
 * queue of started activities. Later checks then see only what their own click started. Saved
 * fields are polled from the backend with stored, because the screens save asynchronously.
 */
package nl.taltanor.RoomEasy.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;

import nl.taltanor.RoomEasy.Activities.AddHouseActivity;
import nl.taltanor.RoomEasy.Activities.ChatOverviewActivity;
import nl.taltanor.RoomEasy.Activities.ExtensiveSearchActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.ProfileActivity;
import nl.taltanor.RoomEasy.Activities.TagsActivity;
import nl.taltanor.RoomEasy.Activities.TenantFavoritesActivity;
import nl.taltanor.RoomEasy.Activities.TenantFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantMatchesActivity;
import nl.taltanor.RoomEasy.Activities.TenantPreferencesActivity;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.UI.PredicateLayout;

/** The tenant's start: preferences, tags and the home. */
public class HomeTest extends TenantTest {

    /**
     * Fails with a NullPointerException if the click started nothing.
     */
    static Intent click(TenantHomeActivity home, int id, Class<?> screen) {
        home.findViewById(id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Builds the Parse REST form of a date, with "__type" set to "Date" and an ISO-8601 "iso"
     * string, the given duration from now.
     */
    static JSONObject expiringIn(Duration duration) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", Instant.now().plus(duration).toString());
    }

    @Test
    public void showsTheUsersFieldsAndOpensEachScreen() throws Exception {
        logInApp(tenant(new JSONObject().put("credits", 7).put("numberOfNewMatches", 2).put("numberOfNewChatMessages", 0)
                .put("profileImage0", image("me.png"))));
        TenantHomeActivity home = home();
        ImageView photo = home.findViewById(R.id.profile_img);
        // The drawable before the photo loads is kept, so the loop below can tell when it has been
        // replaced.
        Object placeholder = photo.getDrawable();
        idleFor(2);
        View root = home.getWindow().getDecorView();
        assertEquals("Tess Tenant", text(root, R.id.name));
        assertEquals("7", text(root, R.id.credits));
        assertEquals(View.VISIBLE, home.findViewById(R.id.match_count_layout).getVisibility());
        assertEquals("2", text(root, R.id.match_count));
        // A count of 0 hides the chat badge with INVISIBLE, not GONE, so the layout keeps its
        // space.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.chat_count_layout).getVisibility());
        // Picasso hands its loads over in batches after 200 ms of the looper's clock
        waitFor("the photo", () -> {
            idleFor(1);
            return photo.getDrawable() != placeholder;
        });

        // The default of true makes the check fail if the extra is missing.
        assertEquals(false, click(home, R.id.profile_btn, ProfileActivity.class).getBooleanExtra("isLandlord", true));
        // Tapping the credits opens the profile on its credits part.
        assertTrue(click(home, R.id.layout_credits, ProfileActivity.class).getBooleanExtra("showCredits", false));
        click(home, R.id.match_btn, TenantMatchesActivity.class);
        assertTrue(click(home, R.id.btn_find_roomie, TenantFindYourRoomieActivity.class).getBooleanExtra("searchFromMenuWithProfileSettings", false));
        click(home, R.id.btn_search, ExtensiveSearchActivity.class);
        click(home, R.id.fav_btn, TenantFavoritesActivity.class);

        // For a user without premium, chats are locked behind an alert.
        home.findViewById(R.id.chat_btn).performClick();
        View alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.title).getRootView();
        assertEquals(home.getString(R.string.account_not_premium), text(alert, android.R.id.title));
        // Confirming the alert opens the profile on the premium offer.
        alert.findViewById(android.R.id.button1).performClick();
        Intent premium = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), premium.getComponent().getClassName());
        assertTrue(premium.getBooleanExtra("showPremium", false));
    }

    @Test
    public void premiumChatsAndTheSwitchToTheLandlordMenu() throws Exception {
        // A premium that expires in 30 days lets the chat button open the chat overview directly.
        logInApp(tenant(new JSONObject().put("isPremium", true).put("expiryDate", expiringIn(Duration.ofDays(30)))));
        assertEquals(false, click(home(), R.id.chat_btn, ChatOverviewActivity.class).getBooleanExtra("isLandlord", true));
        // A user who is already a landlord switches to the landlord home with no alert.
        logInApp(tenant(new JSONObject().put("isLandlord", true)));
        click(home(), R.id.btn_continue_as_landlord, LandlordHomeActivity.class);

        JSONObject tenant = tenant(new JSONObject());
        logInApp(tenant);
        TenantHomeActivity home = home();
        home.findViewById(R.id.btn_continue_as_landlord).performClick();
        View alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.title).getRootView();
        assertEquals(home.getString(R.string.also_a_landlord), text(alert, android.R.id.title));
        // Confirming that this tenant is also a landlord starts adding a house, and it also marks
        // the user as a landlord on the backend.
        alert.findViewById(android.R.id.button1).performClick();
        assertEquals(AddHouseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        waitUntil("the user made a landlord", () -> stored(tenant).optBoolean("isLandlord"));
    }

    @Test
    public void warnsOfAnExpiringPremiumUntilToldNotTo() throws Exception {
        // The flag is a static field, so it lives across tests in the same JVM. Resetting it lets
        // the warning show again.
        Constants.premium_warning_shown = false;
        JSONObject tenant = tenant(new JSONObject().put("isPremium", true).put("isShow", true)
                .put("expiryDate", expiringIn(Duration.ofHours(30))));
        logInApp(tenant);
        TenantHomeActivity home = home();
        View alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.title).getRootView();
        assertEquals(home.getString(R.string.premium_subscription), text(alert, android.R.id.title));
        // The message is expected to be built with the number 1 for an expiry 30 hours away.
        assertEquals(home.getString(R.string.premium_subscription_expiring, 1), text(alert, android.R.id.message));
        // android.R.id.button2 is the negative button. It turns the warning off for good by saving
        // isShow false.
        alert.findViewById(android.R.id.button2).performClick();
        waitUntil("isShow off", () -> !stored(tenant).getBoolean("isShow"));
    }

    @Test
    public void cityFromTheSuggestionsAndDistanceAreSavedThenANewTenantGivesTags() throws Exception {
        // Empty occupation and city make this tenant new, so confirming leads on to the tags
        // screen.
        JSONObject tenant = tenant(new JSONObject().put("occupation", "").put("preferredCityName", ""));
        // The landlord's installation is the receiver of the push checked further down.
        JSONObject landlord = landlord(), landlordPhone = installationOf(landlord);
        house(landlord, 0, new JSONObject().put("geoLocation", geo(52.0907, 5.1214)));
        logInApp(tenant);
        // Granting the permission up front stops the screen from asking for it.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TenantPreferencesActivity preferences = Robolectric.buildActivity(TenantPreferencesActivity.class).setup().get();
        preferences.findViewById(R.id.btn_confirm).performClick();
        assertEquals(preferences.getString(R.string.enter_city), ShadowToast.getTextOfLatestToast());
        // With no city entered, the screen shows a toast and starts nothing.
        assertNull(shadowOf(preferences).getNextStartedActivity());

        AutoCompleteTextView city = preferences.findViewById(R.id.preferred_city);
        city.requestFocus();
        city.setText("Utre");
        waitFor("the suggestions", () -> city.getAdapter().getCount() > 0);
        // the user picks the first suggestion of the list
        city.showDropDown();
        // Running the main looper fills the dropdown, so selection 0 exists before the completion
        // is made.
        shadowOf(Looper.getMainLooper()).idle();
        city.setListSelection(0);
        city.performCompletion();
        assertEquals("Utrecht, Netherlands", city.getText().toString());
        // the distance comes after the place's location: a save queued while the typed city has
        // no location yet would remove it again
        waitFor("the place's location", () -> com.parse.ParseUser.getCurrentUser().getParseGeoPoint("preferredCityLocation") != null);
        SeekBar distance = preferences.findViewById(R.id.distance_seekbar);
        distance.setProgress(1);
        // At progress 1 the label reads "2 km", so the label does not always equal the progress.
        assertEquals("2 km", ((TextView) preferences.findViewById(R.id.max_distance)).getText().toString());
        distance.setProgress(12);
        preferences.findViewById(R.id.btn_confirm).performClick();

        Intent tags = waitForStarted(preferences);
        assertEquals(TagsActivity.class.getName(), tags.getComponent().getClassName());
        waitUntil("the preferences saved", () -> stored(tenant).optInt("maximumDistance") == 12
                && stored(tenant).has("preferredCityLocation"));
        JSONObject saved = stored(tenant);
        assertEquals("Utrecht, Netherlands", saved.getString("preferredCityName"));
        assertEquals(52.0907, saved.getJSONObject("preferredCityLocation").getDouble("latitude"), 0.0001);
        assertEquals(5.1214, saved.getJSONObject("preferredCityLocation").getDouble("longitude"), 0.0001);
        // The new tenant's profile causes a push to the landlord's installation.
        waitUntil("the new profile's push", () -> pushTo(landlordPhone, "t", "ta") != null);
        // The test expects 1 as the first argument of the alert's localized text.
        assertEquals(1, pushTo(landlordPhone, "t", "ta").getJSONObject("alert").getJSONArray("loc-args").getInt(0));

        TagsActivity tagsScreen = Robolectric.buildActivity(TagsActivity.class, tags).setup().get();
        tagsScreen.findViewById(R.id.btn_confirm).performClick();
        // Confirming without an occupation shows a toast and stays on the screen.
        assertEquals(tagsScreen.getString(R.string.tenant_enter_occupation), ShadowToast.getTextOfLatestToast());
        ((EditText) tagsScreen.findViewById(R.id.et_occupation)).setText("Student");
        ((EditText) tagsScreen.findViewById(R.id.studies)).setText("Law");
        PredicateLayout interests = tagsScreen.findViewById(R.id.predicate);
        // The check boxes come in a fixed order, with Music second.
        assertEquals("Music", ((CheckBox) interests.getChildAt(1)).getText().toString());
        interests.getChildAt(1).performClick();
        interests.getChildAt(3).performClick();
        tagsScreen.findViewById(R.id.btn_confirm).performClick();
        assertEquals(TenantHomeActivity.class.getName(), waitForStarted(tagsScreen).getComponent().getClassName());
        waitUntil("the tags saved", () -> "Student".equals(stored(tenant).optString("occupation")));
        saved = stored(tenant);
        assertEquals("Law", saved.getString("tenantStudies"));
        // Interests are stored as the positions of the ticked check boxes: here 1 and 3.
        assertEquals("[1,3]", saved.getJSONArray("interests").toString());
    }

    @Test
    public void aTenantWithAnOccupationGoesStraightHome() throws Exception {
        logInApp(tenant(new JSONObject()));
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TenantPreferencesActivity preferences = Robolectric.buildActivity(TenantPreferencesActivity.class).setup().get();
        ((AutoCompleteTextView) preferences.findViewById(R.id.preferred_city)).setText("Delft");
        preferences.findViewById(R.id.btn_confirm).performClick();
        assertEquals(TenantHomeActivity.class.getName(), waitForStarted(preferences).getComponent().getClassName());
    }
}

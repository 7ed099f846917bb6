/*
 * Drives the profile's settings page against a live backend: each test signs up a new user, opens
 * the profile as a home would and taps the settings tab. Each change made on the page is then
 * checked in one of three places: the user as the backend now holds it, the app's stored
 * preferences, or the screen the app starts next. For search settings, the tests pause the
 * profile's controller before polling the backend, because they rely on the page saving as it is
 * left. Opening a second user in the same test replaces the shared controller and profile fields,
 * so later steps act on the newest screen.
 */
package nl.taltanor.RoomEasy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Fragments.PersonalDataFragment;
import nl.taltanor.RoomEasy.Fragments.SettingsFragment;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;

/**
 * Every test here needs a running backend. Most of them also wait on asynchronous saves, so they
 * poll with waitFor or waitUntil rather than reading the backend once.
 */
public class SettingsTest extends ProfileTest {

    /** Opens the profile as the home does and taps the settings tab. */
    private SettingsFragment openSettings(boolean isLandlord) {
        // The page exists only after its tab is clicked. page returns null before that, so a
        // missing settings tab shows up as a NullPointerException in the first view lookup.
        open(isLandlord, null).findViewById(R.id.tab_settings).performClick();
        return page(SettingsFragment.class);
    }

    @Test
    public void tenantsSearchAndPushSettingsAreSaved() throws Exception {
        logInNew(new JSONObject().put("isTenant", true));
        SettingsFragment page = openSettings(false);
        // A tenant, opened with isLandlord false, is not shown the section for pushes about new
        // profiles.
        assertEquals(View.GONE, view(page, R.id.rl_push_profiles).getVisibility());

        // Only a picked suggestion gives the city a location. The assertions further down expect
        // both the full name "Amsterdam, Netherlands" and a latitude of 52.3676.
        pickCity(view(page, R.id.preferred_city), "Amst");
        ((SeekBar) view(page, R.id.distance_seekbar)).setProgress(14);
        // At progress 14 the label reads exactly "14 km".
        assertEquals("14 km", ((TextView) view(page, R.id.max_distance)).getText().toString());
        // Each of the three push switches is clicked once. The test expects each to start on,
        // because all three are saved as false.
        for (int id : new int[] {R.id.switch_for_houses, R.id.switch_for_match, R.id.switch_for_chat}) {
            view(page, id).performClick();
        }

        // Pausing makes the page save. Without it, the loop below would time out.
        controller.pause();
        // saved() makes a new backend request on every call. The condition therefore sees each
        // field as soon as it arrives, and waits until all five are present.
        waitFor("the saved settings", () -> saved().has("preferredCityLocation") && saved().has("maximumDistance")
                && saved().has("pushOnNewHouses") && saved().has("pushOnNewMatch") && saved().has("pushOnNewChat"));
        JSONObject saved = saved();
        assertEquals("Amsterdam, Netherlands", saved.getString("preferredCityName"));
        assertEquals(52.3676, saved.getJSONObject("preferredCityLocation").getDouble("latitude"), 1e-6);
        assertEquals(14, saved.getInt("maximumDistance"));
        assertFalse(saved.getBoolean("pushOnNewHouses"));
        assertFalse(saved.getBoolean("pushOnNewMatch"));
        assertFalse(saved.getBoolean("pushOnNewChat"));
    }

    @Test
    public void openingTheSettingsKeepsThePreferredCitysLocation() throws Exception {
        // The city is given in the backend's GeoPoint form, so the page opens with a stored
        // location it must not lose.
        JSONObject utrecht = new JSONObject().put("__type", "GeoPoint").put("latitude", 52.0907).put("longitude", 5.1214);
        logInNew(new JSONObject().put("isTenant", true).put("preferredCityName", "Utrecht").put("preferredCityLocation", utrecht));
        SettingsFragment page = openSettings(false);
        // The page shows the stored city name without any suggestion being picked.
        assertEquals("Utrecht", ((TextView) view(page, R.id.preferred_city)).getText().toString());
        ((SeekBar) view(page, R.id.distance_seekbar)).setProgress(9);

        controller.pause();
        // optInt returns 0 while the field is still missing, so this condition waits for the value
        // 9 itself.
        waitFor("the settings saved on leaving", () -> saved().optInt("maximumDistance") == 9);
        // Saving the new distance must write back the city's original latitude, not clear it
        // because nothing was picked.
        assertEquals(52.0907, saved().getJSONObject("preferredCityLocation").getDouble("latitude"), 1e-6);
    }

    @Test
    public void menuAccessIsStoredAndTheHomeHonoursIt() throws Exception {
        logInNew(new JSONObject().put("isLandlord", true));
        SettingsFragment page = openSettings(true);
        // A landlord, opened with isLandlord true, is offered access to the tenant menu.
        assertEquals(app.getString(R.string.access_tenant_menu), ((TextView) view(page, R.id.access_menu_label)).getText().toString());
        ((CompoundButton) view(page, R.id.switch_access)).performClick();
        // The preference is read with a default of true, so it reads false only if the switch
        // really wrote false.
        assertFalse(RoomieApp.preferences.getBoolean("accessTenantMenu", true));

        // A second user is logged in, and openSettings replaces the controller and profile fields.
        // The steps that follow act on this new screen.
        logInNew(new JSONObject().put("isTenant", true).put("firstName", "Tess"));
        page = openSettings(false);
        assertEquals(app.getString(R.string.access_landlard_menu), ((TextView) view(page, R.id.access_menu_label)).getText().toString());
        CompoundButton access = view(page, R.id.switch_access);
        // The switch starts checked because accessLandlordMenu has not been turned off yet.
        assertTrue(access.isChecked());
        access.performClick();
        assertFalse(RoomieApp.preferences.getBoolean("accessLandlordMenu", true));
        // A home built after the change reads the preference when it is set up, and hides the
        // button that leads to the landlord's side.
        TenantHomeActivity home = Robolectric.buildActivity(TenantHomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.btn_continue_as_landlord).getVisibility());
    }

    @Test
    public void aChosenLanguageIsStoredAndTheAppRestarts() throws Exception {
        logInNew(new JSONObject().put("isTenant", true));
        SettingsFragment page = openSettings(false);
        view(page, R.id.change_language_btn).performClick();
        // The language dialog has its own layout with one button per language. A second dialog
        // then asks for confirmation, and android.R.id.button1 is its positive button.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dutch_language).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        assertEquals("nl", RoomieApp.getInstance().getAppLanguageKey());
        // After confirming, the profile starts the splash screen again, with
        // FLAG_ACTIVITY_CLEAR_TOP so the screens above it in the task are removed.
        Intent restart = waitForStarted(profile);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The splash screen's button is shown in Dutch, which proves the stored language key is
        // applied when the app restarts.
        assertEquals("Ik zoek een kamer", ((TextView) splash.findViewById(R.id.rent_btn)).getText().toString());
    }

    @Test
    public void linksTheFacebookAccount() throws Exception {
        // The path is resolved against the working directory of the test run.
        JSONObject account = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/facebook-account.json"))));
        // The stand-in account links to one user at most: the backend's administrator frees it first.
        JSONObject holder = backend("POST", "users", new JSONObject().put("authData", new JSONObject().put("facebook",
                new JSONObject().put("id", account.getString("id")).put("access_token", account.getString("access_token")))));
        // Deleting the user that holds the account frees it for the new user made below.
        backend("DELETE", "users/" + holder.getString("objectId"), null);
        logInNew(new JSONObject().put("isTenant", true));
        SettingsFragment page = openSettings(false);

        view(page, R.id.facebook_btn).performClick();
        // The toast is the only sign of success the screen gives, so the test polls the text of
        // the latest toast until it matches.
        waitFor("the linked account", () -> app.getString(R.string.facebook_account_linked).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(page, R.id.facebook_btn).getVisibility());
        JSONObject saved = backendGet("users/" + user.getString("objectId"));
        assertEquals(account.getString("id"), saved.getJSONObject("authData").getJSONObject("facebook").getString("id"));
        assertEquals(account.getString("id"), saved.getString("facebookId"));
        // Linking also stores a first profile image taken from the account.
        assertTrue(saved.has("profileImage0"));
    }

    @Test
    public void deletingTheAccountRemovesItsChatsMatchesAndHouses() throws Exception {
        JSONObject landlord = signUpVerified(newEmail(), "secret123", new JSONObject().put("isLandlord", true));
        // The user is made a landlord too, so that a house can belong to it.
        JSONObject tenant = logInNew(new JSONObject().put("isTenant", true).put("isLandlord", true));
        JSONObject me = pointer("_User", tenant.getString("objectId"));
        JSONObject other = pointer("_User", landlord.getString("objectId"));
        String myHouse = backend("POST", "classes/House", new JSONObject().put("landlord", me)).getString("objectId");
        String otherHouse = backend("POST", "classes/House", new JSONObject().put("landlord", other)).getString("objectId");
        // The match and the chat each point to both users. Both must still be removed, even though
        // the other user stays.
        String match = backend("POST", "classes/Match", new JSONObject().put("tenant", me).put("landlord", other)
                .put("house", pointer("House", otherHouse))).getString("objectId");
        String chat = backend("POST", "classes/Chat", new JSONObject().put("tenant", me).put("landlord", other)).getString("objectId");
        SettingsFragment page = openSettings(false);

        view(page, R.id.delete_btn).performClick();

        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation, and android.R.id.button1 is its positive button.
        confirm.findViewById(android.R.id.button1).performClick();
        assertEquals(SplashActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());
        // The app has logged out, so the Parse SDK has no current user.
        assertEquals(null, ParseUser.getCurrentUser());
        for (String gone : new String[] {"users/" + tenant.getString("objectId"), "classes/House/" + myHouse,
                "classes/Match/" + match, "classes/Chat/" + chat}) {
            // In the Parse REST API, error code 101 means "object not found". The path is used as
            // the assertion's message, so a failure names the record that survived.
            assertEquals(gone, 101, backendGet(gone).getInt("code"));
        }
        // The house owned by the other landlord must not be deleted with the account.
        assertEquals(otherHouse, backendGet("classes/House/" + otherHouse).getString("objectId"));
    }

    @Test
    public void aLogOutFromThePersonalDataPageClosesTheSettingsToo() throws Exception {
        logInNew(new JSONObject().put("isTenant", true));
        openSettings(false);
        profile.findViewById(R.id.tab_personal_data).performClick();
        view(page(PersonalDataFragment.class), R.id.btn_logout).performClick();
        assertEquals(SplashActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());
        // The profile is then taken through the rest of its lifecycle, so tearing down its pages
        // after the logout happens inside the test.
        controller.pause().stop().destroy();
    }
}

/*
 * Drives the Facebook sign-in from the tenant walkthrough twice against the backend and the test's
 * account file. The first run starts from a removed user, so it checks the new-user path: routing
 * to the preferences screen, then the profile fields that arrive on the backend later. After a
 * log-out, the second run signs the same account in again and must land on the same user object
 * and the same screen.
 */
package nl.taltanor.RoomEasy.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Activities.TenantPreferencesActivity;
import nl.taltanor.RoomEasy.Activities.TenantWalkthroughActivity;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;

public class FacebookTest extends AccountsTest {

    @Test
    public void facebookSignsUpANewUserWithTheProfileAndRoutesAKnownOne() throws Exception {
        JSONObject account = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/facebook-account.json")), StandardCharsets.UTF_8));
        // the account's user from an earlier run is removed, so that this sign-in is a new user's
        JSONObject facebook = new JSONObject().put("id", account.getString("id")).put("access_token", account.getString("access_token"));
        // Posting the Facebook authData to users yields that account's user, whether it existed or
        // not, so its objectId is known for the delete.
        JSONObject earlier = backend("POST", "users", new JSONObject().put("authData", new JSONObject().put("facebook", facebook)));
        backend("DELETE", "users/" + earlier.getString("objectId"), null);

        SplashActivity splash = signInWithFacebook();
        assertEquals(TenantPreferencesActivity.class.getName(), nextScreen(splash));
        // the profile goes out with saveEventually, after the routing
        String id = ParseUser.getCurrentUser().getObjectId();
        // A one-element array, because the lambda cannot assign a local variable; it keeps the
        // last fetched user for the checks below.
        JSONObject[] stored = new JSONObject[1];
        waitFor("the profile on the backend", () -> {
            try {
                // Polls the stored user until firstName appears, which marks the saved profile as
                // arrived.
                return (stored[0] = backendGet("users/" + id)).has("firstName");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject user = stored[0];
        String name = account.getString("first_name") + " " + account.getString("last_name");
        assertEquals(name, user.getString("username"));
        assertEquals(account.getString("first_name"), user.getString("firstName"));
        assertEquals(account.getString("last_name"), user.getString("lastName"));
        assertEquals(account.getString("email"), user.getString("facebookEmail"));
        assertEquals(account.getString("id"), user.getString("facebookId"));
        assertTrue(user.getBoolean("isTenant"));
        assertEquals(3, user.getInt("credits"));
        // The thumbnail's file name is the full name with its spaces removed, plus "_thumb.jpg";
        // for first name "An" and last name "de Vries" that is "AndeVries_thumb.jpg".
        assertTrue(user.getJSONObject("profileImage0").getString("name").endsWith(name.replace(" ", "") + "_thumb.jpg"));
        assertTrue(RoomieApp.preferences.getBoolean("isLoggedIn", false));

        ParseUser.logOut();
        SplashActivity again = signInWithFacebook();
        // still without a city, the known tenant is asked for one before the home
        assertEquals(TenantPreferencesActivity.class.getName(), nextScreen(again));
        assertEquals(user.getString("objectId"), ParseUser.getCurrentUser().getObjectId());
    }

    /**
     * Returns the splash rather than the walkthrough, because the next screen is started from the
     * splash and read with nextScreen.
     */
    private SplashActivity signInWithFacebook() {
        SplashActivity splash = splash();
        splash.findViewById(R.id.rent_btn).performClick();
        TenantWalkthroughActivity walkthrough = next(splash, TenantWalkthroughActivity.class);
        walkthrough.findViewById(R.id.facebook_btn).performClick();
        // The walkthrough finishing is the only sign here that the sign-in has ended.
        waitFor("the Facebook sign-in", walkthrough::isFinishing);
        return splash;
    }
}

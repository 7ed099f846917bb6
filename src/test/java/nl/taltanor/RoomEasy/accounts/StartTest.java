/*
 * Checks where the splash screen sends a logged-in user and what the start writes back to that
 * user's record on the backend. Each test signs up a user with chosen fields, logs that user into
 * the app, opens the splash and compares the class name of the next screen. It then reads the
 * stored user or installation back over the backend API. The last two tests cover a splash created
 * with saved state and the log-out from both home screens, through the shared logsOut helper.
 */
package nl.taltanor.RoomEasy.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import bolts.Task;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantPreferencesActivity;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;

public class StartTest extends AccountsTest {

    @Test
    public void startsALoggedInLandlordAtHomeWithTheDefaultsWritten() throws Exception {
        // A landlord given only the isLandlord flag, so every other field checked below is one the
        // start filled in.
        JSONObject user = signUpVerified(newEmail(), PASSWORD, new JSONObject().put("isLandlord", true));
        logInApp(user);
        assertEquals(LandlordHomeActivity.class.getName(), nextScreen(splash()));
        JSONObject stored = backendGet("users/" + user.getString("objectId"));
        // The defaults the start writes are 15 free swipes, no premium, shown, and the month that
        // AppUtils.getMonth returns for today.
        assertEquals(15, stored.getInt("freeTenantSwipes"));
        assertFalse(stored.getBoolean("isPremium"));
        assertTrue(stored.getBoolean("isShow"));
        assertEquals(AppUtils.getMonth(new Date()), stored.getString("oldMonth"));
        // The current installation is stored pointing at the user who started the app.
        assertEquals(user.getString("objectId"), backendGet("installations/" + ParseInstallation.getCurrentInstallation().getObjectId())
                .getJSONObject("user").getString("objectId"));
    }

    @Test
    public void startClearsAnExpiredPremiumAndGivesANewMonthItsSwipes() throws Exception {
        String thisMonth = AppUtils.getMonth(new Date());
        long day = 24 * 60 * 60 * 1000L;
        // oldMonth always differs from the current month: it is "02" when getMonth gives "01" and
        // "01" otherwise. The start therefore sees a new month and resets the swipes from 2 to 15,
        // and the expiry one day back makes the premium expired.
        JSONObject expired = signUpVerified(newEmail(), PASSWORD, new JSONObject().put("isTenant", true)
                .put("preferredCityName", "Utrecht").put("isPremium", true).put("expiryDate", date(new Date().getTime() - day))
                .put("freeTenantSwipes", 2).put("oldMonth", thisMonth.equals("01") ? "02" : "01"));
        logInApp(expired);
        assertEquals(TenantHomeActivity.class.getName(), nextScreen(splash()));
        JSONObject stored = backendGet("users/" + expired.getString("objectId"));
        assertFalse(stored.getBoolean("isPremium"));
        assertEquals(15, stored.getInt("freeTenantSwipes"));
        assertEquals(thisMonth, stored.getString("oldMonth"));

        // Ends the first user's session before the second user is set up and logged in.
        ParseUser.logOut();
        // Expiry one day ahead and oldMonth equal to this month, so the premium stays and the 2
        // swipes are kept. With no preferredCityName this tenant goes to the preferences screen
        // instead of the home.
        JSONObject current = signUpVerified(newEmail(), PASSWORD, new JSONObject().put("isTenant", true)
                .put("isPremium", true).put("expiryDate", date(new Date().getTime() + day))
                .put("freeTenantSwipes", 2).put("oldMonth", thisMonth));
        logInApp(current);
        assertEquals(TenantPreferencesActivity.class.getName(), nextScreen(splash()));
        stored = backendGet("users/" + current.getString("objectId"));
        assertTrue(stored.getBoolean("isPremium"));
        assertEquals(2, stored.getInt("freeTenantSwipes"));
    }

    @Test
    public void aRecreatedSplashLeavesTheStartToTheFreshOne() throws Exception {
        logInApp(signUpVerified(newEmail(), PASSWORD, new JSONObject().put("isTenant", true).put("preferredCityName", "Utrecht")));
        // A non-null Bundle makes the splash see saved state, as after recreation; it finishes
        // itself and a new splash takes over.
        SplashActivity recreated = Robolectric.buildActivity(SplashActivity.class).create(new Bundle()).get();
        assertTrue(recreated.isFinishing());
        SplashActivity fresh = next(recreated, SplashActivity.class);
        assertEquals(TenantHomeActivity.class.getName(), nextScreen(fresh));
        // the user's and the installation's saves run in turn, so a home the recreated one started
        // would have come first
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(recreated).getNextStartedActivity());
    }

    @Test
    public void logsOutFromTheTenantHomeAndFromTheLandlordHomeBackToSplash() throws Exception {
        JSONObject tenant = signUpVerified(newEmail(), PASSWORD, new JSONObject().put("isTenant", true).put("preferredCityName", "Utrecht"));
        logInApp(tenant);
        // The splash that logsOut returns is reused below for the next user's login.
        SplashActivity splash = logsOut(Robolectric.buildActivity(TenantHomeActivity.class).setup().get());
        // the next user who logs in goes to their own home, not to the last user's
        String landlord = newEmail();
        signUpVerified(landlord, PASSWORD, new JSONObject().put("isLandlord", true));
        logIn(splash, R.id.loginbtn, landlord, PASSWORD);
        logsOut(next(splash, LandlordHomeActivity.class));
    }

    /**
     * Taps log-out on the given home and checks the result: no current user, and the isLoggedIn
     * preference false (its default of true makes a missing key fail). It also checks that the
     * home is finishing and that a live splash shows its rent button, then returns that splash.
     */
    private static SplashActivity logsOut(Activity home) {
        // the home refreshes its user as it opens; the user taps log-out after that
        Task<ParseUser> refresh = ParseUser.getCurrentUser().fetchInBackground();
        waitFor("the home's refresh", refresh::isCompleted);
        // the home's own request (its location permission) stays unanswered
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.btnlogout).performClick();
        SplashActivity splash = next(home, SplashActivity.class);
        assertNull(ParseUser.getCurrentUser());
        assertFalse(RoomieApp.preferences.getBoolean("isLoggedIn", true));
        assertTrue(home.isFinishing());
        // Runs the splash's posted main-thread work so the rent button has been shown before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.findViewById(R.id.rent_btn).isShown());
        assertFalse(splash.isFinishing());
        return splash;
    }

    /**
     * The JSON form the backend uses for a Date field; for time 0 the iso value is
     * "1970-01-01T00:00:00Z".
     */
    private static JSONObject date(long time) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", java.time.Instant.ofEpochMilli(time).toString());
    }
}

/*
 * Covers e-mail login through the shared logIn helper: where a login leads, from a walkthrough or
 * from the splash's own login button. It also covers what blocks a login, namely an unverified
 * address, bad input and a wrong password, and the forgot-password mail. Each test builds its
 * accounts on the backend first, then drives the screens. For the unverified account, the test
 * counts the mails the backend writes to check the resend.
 */
package nl.taltanor.RoomEasy.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import nl.taltanor.RoomEasy.Activities.AddHouseActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.LandlordWalkthroughActivity;
import nl.taltanor.RoomEasy.Activities.LoginActivity;
import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantPreferencesActivity;
import nl.taltanor.RoomEasy.Activities.TenantWalkthroughActivity;
import nl.taltanor.RoomEasy.R;

public class LoginTest extends AccountsTest {

    @Test
    public void logsInFromAWalkthroughAndFromSplashsLoginButton() throws Exception {
        String tenant = newEmail();
        // Has a preferred city, so this tenant is routed straight to the home screen and not to
        // the preferences.
        signUpVerified(tenant, PASSWORD, new JSONObject().put("isTenant", true).put("preferredCityName", "Utrecht"));
        SplashActivity splash = splash();
        splash.findViewById(R.id.rent_btn).performClick();
        TenantWalkthroughActivity walkthrough = next(splash, TenantWalkthroughActivity.class);
        // Logs in through the walkthrough's e-mail link; logIn hands the finished login's result
        // back to the walkthrough.
        logIn(walkthrough, R.id.tv_log_email, tenant, PASSWORD);
        // The walkthrough closes once it receives the successful result, and the routing then
        // comes from the splash.
        assertTrue(walkthrough.isFinishing());
        assertEquals(TenantHomeActivity.class.getName(), nextScreen(splash));
        assertEquals(tenant, ParseUser.getCurrentUser().getEmail());

        ParseUser.logOut();
        String landlord = newEmail();
        signUpVerified(landlord, PASSWORD, new JSONObject().put("isLandlord", true));
        SplashActivity again = splash();
        // Here the splash's login button opens the login itself, with no walkthrough in between.
        logIn(again, R.id.loginbtn, landlord, PASSWORD);
        assertEquals(LandlordHomeActivity.class.getName(), nextScreen(again));
        assertEquals(landlord, ParseUser.getCurrentUser().getEmail());
    }

    @Test
    public void routesANewLandlordToAddHouseAndATenantWithoutCityToPreferences() throws Exception {
        String tenant = newEmail();
        signUpVerified(tenant, PASSWORD, new JSONObject().put("isTenant", true).put("preferredCityName", "Utrecht"));
        SplashActivity splash = splash();
        splash.findViewById(R.id.rentout_btn).performClick();
        // A tenant-only account that logs in through the landlord walkthrough is sent to add a
        // house, with the new-user flag set.
        logIn(next(splash, LandlordWalkthroughActivity.class), R.id.tv_log_email, tenant, PASSWORD);
        Intent addHouse = waitForStarted(splash);
        assertEquals(AddHouseActivity.class.getName(), addHouse.getComponent().getClassName());
        assertTrue(addHouse.getBooleanExtra("isNewUser", false));

        ParseUser.logOut();
        String noCity = newEmail();
        signUpVerified(noCity, PASSWORD, new JSONObject().put("isTenant", true));
        SplashActivity again = splash();
        logIn(again, R.id.loginbtn, noCity, PASSWORD);
        // Without preferredCityName, the tenant is asked for a city before any home screen.
        assertEquals(TenantPreferencesActivity.class.getName(), nextScreen(again));
    }

    @Test
    public void unverifiedLoginWarnsWithOkAndResend() throws Exception {
        String email = newEmail();
        // Created straight on the backend, so the address stays unverified; waiting for the first
        // mail makes the resend raise the count from 1 to 2.
        backend("POST", "users", new JSONObject().put("username", email).put("email", email).put("password", PASSWORD));
        waitForMails("verification", email, 1);
        SplashActivity splash = splash();
        splash.findViewById(R.id.rent_btn).performClick();
        TenantWalkthroughActivity walkthrough = next(splash, TenantWalkthroughActivity.class);

        logIn(walkthrough, R.id.tv_log_email, email, PASSWORD);
        // The login fails without finishing, and logIn returns once this dialog is showing.
        Dialog warning = sweetDialog();
        assertEquals(app.getString(R.string.email_not_verified), text(warning, android.R.id.title));
        assertEquals(app.getString(R.string.resend_email), text(warning, android.R.id.button2));
        // button2 is the resend button; a second verification mail must follow.
        warning.findViewById(android.R.id.button2).performClick();
        waitForMails("verification", email, 2);
        waitFor("the resend's toast", () -> "Verification Email sent".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ParseUser.getCurrentUser());

        // The second attempt takes the dialog's OK instead, which closes the login screen with no
        // user logged in.
        LoginActivity login = logIn(walkthrough, R.id.tv_log_email, email, PASSWORD);
        sweetDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(login.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        handBack(walkthrough, login);
        assertTrue(walkthrough.isFinishing());
        // After the handed-back result the walkthrough closes too, and the splash starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loginShowsTheValidationMessagesAndTheServersAnswer() throws Exception {
        String email = newEmail();
        LoginActivity login = loginScreenOfTenant(email);
        TextView emailField = login.findViewById(R.id.login_email);
        TextView passwordField = login.findViewById(R.id.login_pass);

        // The local checks answer at once with a toast, so no waiting is needed; a five-character
        // password counts as too short.
        emailField.setText("not-an-address");
        passwordField.setText(PASSWORD);
        login.findViewById(R.id.loginbtn).performClick();
        assertEquals(app.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        emailField.setText(email);
        passwordField.setText("12345");
        login.findViewById(R.id.loginbtn).performClick();
        assertEquals(app.getString(R.string.enter_pass), ShadowToast.getTextOfLatestToast());

        passwordField.setText("wrong-password");
        login.findViewById(R.id.loginbtn).performClick();
        // Asks the backend the same wrong login directly, to learn the exact error text that the
        // app must show as a toast.
        String answer = backendGet("login?username=" + URLEncoder.encode(email, "UTF-8") + "&password=wrong-password").getString("error");
        waitFor("the server's answer", () -> answer.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void forgotPasswordHasTheResetMailWritten() throws Exception {
        String email = newEmail();
        LoginActivity login = loginScreenOfTenant(email);
        TextView emailField = login.findViewById(R.id.login_email);

        emailField.setText("not-an-address");
        // The forgot-password link checks the address field the same way the login button does.
        login.findViewById(R.id.tv_forgot_pass).performClick();
        assertEquals(app.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());

        emailField.setText(email);
        login.findViewById(R.id.tv_forgot_pass).performClick();
        waitFor("the reset's toast", () -> app.getString(R.string.instructions_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The reset request is done only once the backend has written one password-reset mail to
        // the address.
        waitForMails("password-reset", email, 1);
    }

    /** A verified tenant with that address, and the login screen Splash's login button opens. */
    private LoginActivity loginScreenOfTenant(String email) throws Exception {
        // Tenant without a city; these tests never get past the login screen, so the routing does
        // not matter.
        signUpVerified(email, PASSWORD, new JSONObject().put("isTenant", true));
        SplashActivity splash = splash();
        splash.findViewById(R.id.loginbtn).performClick();
        return next(splash, LoginActivity.class);
    }
}

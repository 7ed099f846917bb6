/*
 * Launches the app as the home screen would and checks that the splash screen shows its buttons
 * and its terms text. It then checks that the device's installation reaches the backend with the
 * same installationId.
 */
package nl.taltanor.RoomEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.taltanor.RoomEasy.Activities.SplashActivity;

public class AppStartTest extends AppTest {

    @Test
    public void startsOnSplashAndSavesTheInstallation() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must point at SplashActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        for (int id : new int[] {R.id.rent_btn, R.id.rentout_btn, R.id.loginbtn, R.id.tnc}) {
            assertEquals(View.VISIBLE, splash.findViewById(id).getVisibility());
        }
        String terms = ((TextView) splash.findViewById(R.id.tnc)).getText().toString();
        // The terms text must contain the policy link string.
        assertTrue(terms.contains(splash.getString(R.string.policy_link)));

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The save is asynchronous and the objectId appears only once the backend has stored it.
        // waitFor keeps the main looper running meanwhile.
        waitFor("the installation's save", () -> installation.getObjectId() != null);
        assertEquals(installation.getInstallationId(),
                backendGet("installations/" + installation.getObjectId()).getString("installationId"));
    }
}

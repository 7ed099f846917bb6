/*
 * Checks the premium plans and credit packs in the profile screen. The test billing never
 * completes a purchase, so a plain tap must change neither the shown status nor the saved user.
 * Only a call to the profile's purchase callback stands in for a purchase billing reports. Such a
 * callback must add credits and premium, show a toast, and save both to the backend.
 */
package nl.taltanor.RoomEasy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

import nl.taltanor.RoomEasy.Fragments.CreditsFragment;
import nl.taltanor.RoomEasy.Fragments.DisMatchesFragment;
import nl.taltanor.RoomEasy.Fragments.PersonalDataFragment;
import nl.taltanor.RoomEasy.Fragments.SettingsFragment;
import nl.taltanor.RoomEasy.R;

/** Premium and credits: billing answers unpaid here, so nothing is added unless billing reports a purchase. */
public class BillingTest extends ProfileTest {

    @Test
    public void premiumPlansGoToBillingAndTheAccountStaysFree() throws Exception {
        logInNew(new JSONObject().put("isTenant", true).put("isPremium", false));
        // The profile is opened as a tenant, asking it to show the premium page.
        open(false, "showPremium");
        SettingsFragment page = page(SettingsFragment.class);
        assertFalse(page.isHidden());
        assertEquals(app.getString(R.string.free), ((TextView) view(page, R.id.account_status_TV)).getText().toString());

        view(page, R.id.upgrade_btn).performClick();
        AlertDialog plans = ShadowAlertDialog.getLatestAlertDialog();
        Button week = plans.findViewById(R.id.one_week);
        assertTrue(week.getText().toString().endsWith(app.getString(R.string.one_week_price)));
        week.performClick();
        // No toast appears, because billing reported no purchase.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.free), ((TextView) view(page, R.id.account_status_TV)).getText().toString());
        // The backend still holds isPremium false for the user.
        assertFalse(saved().getBoolean("isPremium"));
    }

    @Test
    public void theBalanceShowsAndThePacksGoToBillingUnpaid() throws Exception {
        logInNew(new JSONObject().put("isTenant", true).put("credits", 7));
        openFromTenantHome(R.id.layout_credits);
        CreditsFragment page = page(CreditsFragment.class);
        assertFalse(page.isHidden());
        // Opening credits from the tenant home never creates the dismatches page, and the personal
        // data page is absent or hidden.
        assertNull(page(DisMatchesFragment.class));
        assertTrue(page(PersonalDataFragment.class) == null || page(PersonalDataFragment.class).isHidden());
        TextView balance = view(page, R.id.available_credits);
        assertEquals("7", balance.getText().toString());

        view(page, R.id.buy_25_credits).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // The tap on the 25-credit pack leaves the balance at 7 both on screen and on the backend.
        assertEquals("7", balance.getText().toString());
        assertEquals(7, saved().getInt("credits"));
    }

    @Test
    public void purchasesBillingReportsAddCreditsAndPremium() throws Exception {
        logInNew(new JSONObject().put("isTenant", true).put("credits", 7).put("isPremium", false));
        open(false, "showCredits");
        // A reported 25-credit purchase adds to the balance of 7, giving the 32 asserted next.
        profile.onProductPurchased("25credits", null);
        assertEquals("32", ((TextView) view(page(CreditsFragment.class), R.id.available_credits)).getText().toString());
        assertEquals(app.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());

        // One week in milliseconds is 7 × 24 × 3600 × 1000 = 604,800,000. The final L makes the
        // sum with the current time a long.
        long weekFromNow = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
        profile.onProductPurchased("premium_one_week", null);
        // Both purchases are saved in the background, so the test waits until the backend shows
        // premium and 32 credits together.
        waitFor("the purchases saved", () -> saved().optBoolean("isPremium") && saved().optInt("credits") == 32);
        long expiry = Instant.parse(saved().getJSONObject("expiryDate").getString("iso")).toEpochMilli();
        // The expiry may differ from one week ahead by up to a minute, allowing for the time
        // between the two readings.
        assertEquals(weekFromNow, expiry, 60 * 1000L);
    }
}

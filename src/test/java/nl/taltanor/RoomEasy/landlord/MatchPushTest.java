package nl.taltanor.RoomEasy.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import nl.taltanor.RoomEasy.Activities.LandlordFindYourRoomieNotificationActivity;
import nl.taltanor.RoomEasy.R;

public class MatchPushTest extends LandlordTest {

    @Test
    public void answersEachTenantOnceFromTheMatchPush() throws Exception {
        startAsLandlord(new JSONObject().put("firstName", "Lars").put("pushOnNewMatch", true));
        String house = house("Kade 1", 52.0907, 5.1214);
        JSONObject anna = tenant("Anna", 52.0907, 5.1214, 5), bram = tenant("Bram", 52.0907, 5.1214, 5);

        LandlordFindYourRoomieNotificationActivity screen = openFromPush(tenantLikes(anna, house));
        waitFor("the tenant", () -> text(screen, R.id.name).equals("Anna Tenant"));
        screen.findViewById(R.id.btn_accept).performClick();
        assertTrue(screen.isFinishing());
        waitForBackend("the acceptance", () -> matchWith(anna).optBoolean("landlordHasMatched"));
        // Opened again, the tenant shows without the answers.
        LandlordFindYourRoomieNotificationActivity again = Robolectric.buildActivity(
                LandlordFindYourRoomieNotificationActivity.class, screen.getIntent()).setup().get();
        waitFor("the tenant again", () -> text(again, R.id.name).equals("Anna Tenant"));
        assertEquals(View.GONE, again.findViewById(R.id.buttons_layout).getVisibility());

        // The next push opens the answers again.
        LandlordFindYourRoomieNotificationActivity next = openFromPush(tenantLikes(bram, house));
        waitFor("the next tenant", () -> next.findViewById(R.id.buttons_layout).getVisibility() == View.VISIBLE);
        assertEquals("Bram Tenant", text(next, R.id.name));
        next.findViewById(R.id.btn_decline).performClick();
        waitForBackend("the decline", () -> matchWith(bram).has("landlordHasMatched"));
        assertFalse(matchWith(bram).getBoolean("landlordHasMatched"));
    }

    /** Delivers the "tm" push for the match as the push service would, and taps its notification. */
    LandlordFindYourRoomieNotificationActivity openFromPush(String matchId) throws Exception {
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data",
                new JSONObject().put("alert", "A tenant likes your house").put("tm", matchId).toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Intent[] tap = new Intent[1];
        waitFor("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty()
                && matchId.equals((tap[0] = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent()).getStringExtra("matchId")));
        assertEquals(LandlordFindYourRoomieNotificationActivity.class.getName(), tap[0].getComponent().getClassName());
        return Robolectric.buildActivity(LandlordFindYourRoomieNotificationActivity.class, tap[0]).setup().get();
    }
}

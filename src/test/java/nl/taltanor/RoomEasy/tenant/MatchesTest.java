/*
 * Robolectric tests of the tenant's match list, match detail, photo slider and credits dialog, run
 * against a live backend that TenantTest fills with users, houses and matches. Each test first
 * creates its objects on the backend and logs the tenant in. It then builds the activities itself,
 * feeding each started Intent into the next one. Loading and saving happen off the test thread, so
 * waitFor polls the views and waitUntil polls the stored objects. The fields are filled by
 * matches() or tapLockedMatch() and read by the test that called them; JUnit makes a new instance
 * for each test.
 */
package nl.taltanor.RoomEasy.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import nl.taltanor.RoomEasy.Activities.ChatDetailActivity;
import nl.taltanor.RoomEasy.Activities.DialogActivity;
import nl.taltanor.RoomEasy.Activities.HouseImageSliderActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantMatchDetailActivity;
import nl.taltanor.RoomEasy.Activities.TenantMatchesActivity;
import nl.taltanor.RoomEasy.Fragments.HouseImgSliderFragment;
import nl.taltanor.RoomEasy.Fragments.ScreenSlideFragmentByUrls;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;

public class MatchesTest extends TenantTest {

    /**
     * Set by matches() and tapLockedMatch(); tests that call neither leave them null or set their
     * own.
     */
    JSONObject landlord, house, tenant, match, oneSided;
    /**
     * Kept so a test can resume the list after the credits dialog finishes, since backend effects
     * are awaited only after that resume.
     */
    ActivityController<TenantMatchesActivity> matchesScreen;

    /** A premium tenant's mutual, unlocked match on a house with two photos, and a one-sided one. */
    void matches() throws Exception {
        landlord = landlord();
        // The detail assertions expect composition 2 to read "Mixed" and chars_layout to show for
        // this one characteristic; the two images give the pager the second page that the slider
        // step uses.
        house = house(landlord, 0, new JSONObject().put("description", "Sunny room").put("composition", 2)
                .put("characteristics", new JSONArray("[1]")).put("image0", image("a.png")).put("image1", image("b.png")));
        // A premium tenant whose premium ends 30 days from now.
        tenant = tenant(new JSONObject().put("isPremium", true).put("expiryDate", HomeTest.expiringIn(Duration.ofDays(30))));
        match = match(tenant, landlord, house, new JSONObject().put("tenantHasMatched", true)
                .put("landlordHasMatched", true).put("unlocked", true));
        // Only the tenant's side is set, so the first load lists just the mutual match and counts
        // 1; the refresh step later adds the landlord's side.
        oneSided = match(tenant, landlord, house(landlord, 0, new JSONObject()), new JSONObject().put("tenantHasMatched", true));
        // Logs in only after every object exists, so the first load already sees them.
        logInApp(tenant);
    }

    /**
     * The adapter is set only once the asynchronous load returns, so this polls for it; callers
     * that need a row count still wait for that count.
     */
    static ListView openMatches() {
        ListView list = Robolectric.buildActivity(TenantMatchesActivity.class).setup().get().findViewById(R.id.listview);
        waitFor("the matches", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void listsTheMutualMatchesAndATapOpensTheDetail() throws Exception {
        matches();
        ListView list = openMatches();
        assertEquals(1, list.getAdapter().getCount());
        // Hidden lock because the match is unlocked.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.lock_layout).getVisibility());
        // Registers a package under that name with Robolectric's package manager ahead of the
        // share step.
        shadowOf(app.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.whatsapp"; }});

        // a pull to refresh shows a match the landlord answered meanwhile
        backend("PUT", "classes/Match/" + id(oneSided), new JSONObject().put("landlordHasMatched", true));
        ((TenantMatchesActivity) list.getContext()).onRefresh();
        // The backend PUT made oneSided mutual, so the refreshed list counts 2.
        waitFor("the refreshed matches", () -> list.getAdapter().getCount() == 2);

        clickRow(list, 0);
        Intent intent = waitForStarted((TenantMatchesActivity) list.getContext());
        TenantMatchDetailActivity detail = Robolectric.buildActivity(TenantMatchDetailActivity.class, intent).setup().get();
        assertEquals("Mixed", ((TextView) detail.findViewById(R.id.txtComposition)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.chars_layout).getVisibility());
        // In these tests the map fragment's view is a TextView whose text stays empty until a
        // marker is placed.
        TextView map = (TextView) detail.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        waitFor("the marker", () -> map.getText().length() > 0);
        // The marker text is the description and the position to five decimals in US format, e.g.
        // LAT -12.3456789 gives "-12.34568".
        assertEquals(String.format(Locale.US, "Sunny room (%.5f, %.5f)", LAT, LNG), map.getText().toString());

        // the second photo opens the full-screen slider on that photo
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The pager creates the second page's fragment and view only after the move, so this polls
        // page() until it finds them.
        waitFor("the second page", () -> page(detail, 1) != null);
        page(detail, 1).getView().findViewById(R.id.img_sliding).performClick();
        HouseImageSliderActivity slider = Robolectric.buildActivity(HouseImageSliderActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The slider opens on index 1, the photo that was tapped.
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.viewpager)).getCurrentItem());
        slider.findViewById(R.id.close_text).performClick();
        assertTrue(slider.isFinishing());

        detail.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        // The shared text carries the house's id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(id(house)));

        detail.findViewById(R.id.chat_btn).performClick();
        assertEquals(ChatDetailActivity.class.getName(), waitForStarted(detail).getComponent().getClassName());
        assertEquals(id(landlord), ChatDetailActivity.userChattingWith.getObjectId());
        // The chat's creation is checked on the backend: the match gains a chat field.
        waitUntil("the match's chat", () -> stored("Match", match).has("chat"));

        // back with no home running opens the tenant's home
        TenantHomeActivity.isActivityRunning = LandlordHomeActivity.isActivityRunning = false;
        detail.onBackPressed();
        assertEquals(TenantHomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the slide fragment for the given position only once its view exists, else null, so
     * callers can poll it.
     */
    static Fragment page(TenantMatchDetailActivity detail, int position) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScreenSlideFragmentByUrls && fragment.getArguments().getInt("position") == position && fragment.getView() != null)
                return fragment;
        }
        return null;
    }

    @Test
    public void photoPagesWithoutAPhotoListOpenEmpty() {
        // Built with no extras, as a host for the pages below.
        HouseImageSliderActivity slider = Robolectric.buildActivity(HouseImageSliderActivity.class).setup().get();
        Fragment byUrls = new ScreenSlideFragmentByUrls();
        // An empty argument Bundle gives this page no photo URLs at all.
        byUrls.setArguments(new Bundle());
        for (Fragment page : new Fragment[] {HouseImgSliderFragment.newInstance("a", "b"), byUrls}) {
            // commitNow adds the fragment synchronously, so its view can be checked right away.
            slider.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
            assertNotNull(page.getView());
        }
    }

    @Test
    public void aLongPressDismatchesAndClosesTheChat() throws Exception {
        matches();
        // The landlord's language is "nl", so the push to them is expected in Dutch.
        backend("PUT", "users/" + id(landlord), new JSONObject().put("language", "nl"));
        JSONObject chat = backend("POST", "classes/Chat", new JSONObject().put("tenant", pointer("_User", tenant))
                .put("landlord", pointer("_User", landlord)).put("aboutHouse", pointer("House", house)).put("ACL", acl(tenant, landlord)));
        // Links the chat to the match, which is what the dismatch must close.
        backend("PUT", "classes/Match/" + id(match), new JSONObject().put("chat", pointer("Chat", chat)));
        ListView list = openMatches();
        // Calls the long-press listener directly with a freshly made row view, since Robolectric
        // does not simulate the press.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // android.R.id.button1 is the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil("the dismatch", () -> !stored("Match", match).getBoolean("tenantHasMatched"));
        waitUntil("the chat closed", () -> stored("Chat", chat).optBoolean("isClosed"));
        JSONObject ofChat = new JSONObject().put("belongsToChat", pointer("Chat", chat));
        waitUntil("the left message", () -> find("ChatMessages", ofChat).length() == 1);
        JSONObject left = find("ChatMessages", ofChat).getJSONObject(0);
        assertEquals(id(tenant), id(left.getJSONObject("fromUser")));
        assertEquals(id(landlord), id(left.getJSONObject("toUser")));
        // the push to the landlord is a message from the tenant: "ct"
        JSONObject pushOfChat = new JSONObject().put("payload", new JSONObject().put("$regex", id(chat)));
        waitUntil("the push", () -> find("_PushStatus", pushOfChat).length() == 1);
        String payload = find("_PushStatus", pushOfChat).getJSONObject(0).getString("payload");
        // The payload is the failure message, so a mismatch shows what was sent.
        assertTrue(payload, payload.contains("\"ct\":\"" + id(chat)) && payload.contains("Tess heeft de chat verlaten."));
        // After the dismatch the list shows no rows.
        waitFor("the emptied list", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aMatchWithoutItsHouseOpensAndARecreatedDetailCloses() throws Exception {
        // A local landlord, distinct from the field.
        JSONObject landlord = landlord();
        tenant = tenant(new JSONObject());
        // A mutual, unlocked match with no house pointer at all.
        backend("POST", "classes/Match", new JSONObject().put("tenant", pointer("_User", tenant)).put("landlord", pointer("_User", landlord))
                .put("tenantHasMatched", true).put("landlordHasMatched", true).put("unlocked", true).put("ACL", acl(tenant, landlord)));
        logInApp(tenant);
        ListView list = openMatches();
        clickRow(list, 0);
        TenantMatchDetailActivity detail = Robolectric.buildActivity(TenantMatchDetailActivity.class,
                waitForStarted((TenantMatchesActivity) list.getContext())).setup().get();
        // Lets one second of delayed main-looper work run before the views are checked.
        idleFor(1);
        // Even with no house, the pager has one page.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter().getCount());
        // With no house the map gets no marker, so its text stays empty.
        assertEquals("", ((TextView) detail.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString());

        // recreated after the process was gone, with the match gone too
        RoomieApp.matchObject = null;
        assertTrue(Robolectric.buildActivity(TenantMatchDetailActivity.class).setup(new Bundle()).get().isFinishing());
    }

    /** The tenant taps a mutual match that is not unlocked: the credits dialog opens over the list. */
    DialogActivity tapLockedMatch(int credits) throws Exception {
        JSONObject landlord = landlord();
        tenant = tenant(new JSONObject().put("credits", credits));
        // No "unlocked" field, so the row shows its lock.
        match = match(tenant, landlord, house(landlord, 0, new JSONObject()),
                new JSONObject().put("tenantHasMatched", true).put("landlordHasMatched", true));
        logInApp(tenant);
        matchesScreen = Robolectric.buildActivity(TenantMatchesActivity.class).setup();
        ListView list = matchesScreen.get().findViewById(R.id.listview);
        waitFor("the match", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.lock_layout).getVisibility());
        clickRow(list, 0);
        Intent intent = waitForStarted(matchesScreen.get());
        assertEquals(DialogActivity.class.getName(), intent.getComponent().getClassName());
        // The -1 default makes a missing extra fail, not pass.
        assertEquals(credits, intent.getIntExtra("credits", -1));
        // Paused as when the dialog activity covers the list; the tests resume it after the dialog
        // finishes.
        matchesScreen.pause();
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void spendingACreditUnlocksTheMatch() throws Exception {
        DialogActivity dialog = tapLockedMatch(2);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.two_btn_dialog).getVisibility());
        // Example: 2 credits give "You have 2 credits left"; spending one leaves 1 on the backend.
        assertEquals("You have 2 credits left", ((TextView) dialog.findViewById(R.id.txt_credit_left)).getText().toString());
        dialog.findViewById(R.id.btnyes).performClick();
        assertTrue(dialog.isFinishing());
        matchesScreen.resume();
        waitUntil("the unlocked match", () -> stored("Match", match).optBoolean("unlocked"));
        waitUntil("the credit spent", () -> stored(tenant).getInt("credits") == 1);
    }

    @Test
    public void buyingCreditsGoesToBillingWhichAnswersUnpaid() throws Exception {
        DialogActivity dialog = tapLockedMatch(0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.four_btn_dialog).getVisibility());
        dialog.findViewById(R.id.btn_buy_10_credits).performClick();
        assertTrue(dialog.isFinishing());
        matchesScreen.resume();
        // Billing answers off the main looper; two seconds let its reply and any toast arrive.
        idleFor(2);
        assertNotEquals(dialog.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        // Nothing was bought, so credits stay 0 and the match stays locked.
        assertEquals(0, stored(tenant).getInt("credits"));
        assertFalse(stored("Match", match).optBoolean("unlocked"));
    }
}

package nl.taltanor.RoomEasy.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import nl.taltanor.RoomEasy.Activities.ChatDetailActivity;
import nl.taltanor.RoomEasy.Activities.HouseImageSliderActivity;
import nl.taltanor.RoomEasy.Activities.LandlordHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantMatchDetailActivity;
import nl.taltanor.RoomEasy.Activities.TenantMatchesActivity;
import nl.taltanor.RoomEasy.Fragments.ScreenSlideFragmentByUrls;
import nl.taltanor.RoomEasy.R;

public class MatchesTest extends TenantTest {

    JSONObject landlord, house, tenant, match, oneSided;

    /** A premium tenant's mutual match on a house with two photos, and a one-sided one. */
    void matches(JSONObject matchFields) throws Exception {
        landlord = landlord();
        house = house(landlord, 0, new JSONObject().put("description", "Sunny room").put("composition", 2)
                .put("characteristics", new JSONArray("[1]")).put("image0", image("a.png")).put("image1", image("b.png")));
        tenant = tenant(new JSONObject().put("isPremium", true).put("expiryDate", HomeTest.expiringIn(Duration.ofDays(30))));
        match = match(tenant, landlord, house, matchFields.put("tenantHasMatched", true).put("landlordHasMatched", true));
        oneSided = match(tenant, landlord, house(landlord, 0, new JSONObject()), new JSONObject().put("tenantHasMatched", true));
        logInApp(tenant);
    }

    static ListView openMatches() {
        ListView list = Robolectric.buildActivity(TenantMatchesActivity.class).setup().get().findViewById(R.id.listview);
        waitFor("the matches", () -> list.getAdapter() != null);
        return list;
    }

    TenantMatchDetailActivity openDetail(ListView list) {
        clickRow(list, 0);
        Intent detail = waitForStarted((TenantMatchesActivity) list.getContext());
        return Robolectric.buildActivity(TenantMatchDetailActivity.class, detail).setup().get();
    }

    @Test
    public void listsTheMutualMatchesAndATapOpensTheDetail() throws Exception {
        matches(new JSONObject().put("unlocked", true));
        ListView list = openMatches();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.lock_layout).getVisibility());
        shadowOf(app.getPackageManager()).installPackage(new PackageInfo() {{ packageName = "com.whatsapp"; }});

        // a pull to refresh shows a match the landlord answered meanwhile
        backend("PUT", "classes/Match/" + oneSided.getString("objectId"), new JSONObject().put("landlordHasMatched", true));
        ((TenantMatchesActivity) list.getContext()).onRefresh();
        waitFor("the refreshed matches", () -> list.getAdapter().getCount() == 2);

        TenantMatchDetailActivity detail = openDetail(list);
        assertEquals("Testcity, Netherlands", ((TextView) detail.findViewById(R.id.city)).getText().toString());
        assertEquals("Mixed", ((TextView) detail.findViewById(R.id.txtComposition)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.chars_layout).getVisibility());
        TextView map = (TextView) detail.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        waitFor("the marker", () -> map.getText().length() > 0);
        assertEquals(String.format(Locale.US, "Sunny room (%.5f, %.5f)", LAT, LNG), map.getText().toString());

        detail.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(house.getString("objectId")));

        detail.findViewById(R.id.chat_btn).performClick();
        Intent chat = waitForStarted(detail);
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(landlord.getString("objectId"), ChatDetailActivity.userChattingWith.getObjectId());
        waitUntil("the match's chat", () -> backendGet("classes/Match/" + match.getString("objectId")).has("chat"));
        JSONObject saved = backendGet("classes/Chat/" + backendGet("classes/Match/" + match.getString("objectId")).getJSONObject("chat").getString("objectId"));
        assertEquals(house.getString("objectId"), saved.getJSONObject("aboutHouse").getString("objectId"));

        // back with no home running opens the tenant's home
        TenantHomeActivity.isActivityRunning = LandlordHomeActivity.isActivityRunning = false;
        detail.onBackPressed();
        assertEquals(TenantHomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoOpensTheFullScreenSliderOnThatPhoto() throws Exception {
        matches(new JSONObject().put("unlocked", true));
        TenantMatchDetailActivity detail = openDetail(openMatches());
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor("the second page", () -> page(detail, 1) != null);
        page(detail, 1).getView().findViewById(R.id.img_sliding).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(2, full.getStringArrayListExtra("imgList").size());

        HouseImageSliderActivity slider = Robolectric.buildActivity(HouseImageSliderActivity.class, full).setup().get();
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.viewpager)).getCurrentItem());
        slider.findViewById(R.id.close_text).performClick();
        assertTrue(slider.isFinishing());
    }

    static Fragment page(TenantMatchDetailActivity detail, int position) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScreenSlideFragmentByUrls && fragment.getArguments().getInt("position") == position && fragment.getView() != null)
                return fragment;
        }
        return null;
    }

    @Test
    public void aLongPressDismatchesAndClosesTheChat() throws Exception {
        matches(new JSONObject().put("unlocked", true));
        JSONObject chat = backend("POST", "classes/Chat", new JSONObject().put("tenant", pointer("_User", tenant))
                .put("landlord", pointer("_User", landlord)).put("aboutHouse", pointer("House", house))
                .put("ACL", new JSONObject().put(tenant.getString("objectId"), new JSONObject().put("read", true).put("write", true))
                        .put(landlord.getString("objectId"), new JSONObject().put("read", true).put("write", true))));
        backend("PUT", "classes/Match/" + match.getString("objectId"), new JSONObject().put("chat", pointer("Chat", chat)));
        ListView list = openMatches();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil("the dismatch", () -> !backendGet("classes/Match/" + match.getString("objectId")).getBoolean("tenantHasMatched"));
        waitUntil("the chat closed", () -> backendGet("classes/Chat/" + chat.getString("objectId")).optBoolean("isClosed"));
        waitUntil("the left message", () -> find("ChatMessages", new JSONObject().put("belongsToChat", pointer("Chat", chat))).length() == 1);
        JSONObject left = find("ChatMessages", new JSONObject().put("belongsToChat", pointer("Chat", chat))).getJSONObject(0);
        assertEquals(tenant.getString("objectId"), left.getJSONObject("fromUser").getString("objectId"));
        assertEquals(landlord.getString("objectId"), left.getJSONObject("toUser").getString("objectId"));
        waitUntil("the push", () -> find("_PushStatus", new JSONObject().put("payload", new JSONObject().put("$regex", chat.getString("objectId")))).length() == 1);
        JSONObject payload = new JSONObject(find("_PushStatus", new JSONObject().put("payload",
                new JSONObject().put("$regex", chat.getString("objectId")))).getJSONObject(0).getString("payload"));
        assertEquals(chat.getString("objectId"), payload.getString("ct"));
        waitFor("the emptied list", () -> list.getAdapter().getCount() == 0);
    }
}

/*
 * Checks the tenant's dismatches tab. Two Match rows are created on the backend for one landlord's
 * two houses, one passed and one liked. Only the passed house must be listed, with its address and
 * price. Undoing it must remove it from the list and set tenantHasMatched to true on that Match.
 */
package nl.taltanor.RoomEasy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import nl.taltanor.RoomEasy.Fragments.DisMatchesFragment;
import nl.taltanor.RoomEasy.R;

public class DisMatchesTest extends ProfileTest {

    @Test
    public void passedHousesAreListedAndUndoLikesThemAgain() throws Exception {
        JSONObject landlord = signUpVerified(newEmail(), "secret123", new JSONObject().put("isLandlord", true));
        JSONObject tenant = logInNew(new JSONObject().put("isTenant", true));
        JSONObject owner = pointer("_User", landlord.getString("objectId"));
        JSONObject me = pointer("_User", tenant.getString("objectId"));
        // The landlord owns both houses, which differ in address and price so that the listed row
        // can be told apart.
        String passed = backend("POST", "classes/House", new JSONObject().put("landlord", owner)
                .put("address", "Oudegracht 12").put("city", "Utrecht").put("price", 650)).getString("objectId");
        String liked = backend("POST", "classes/House", new JSONObject().put("landlord", owner)
                .put("address", "Biltstraat 3").put("city", "Utrecht").put("price", 700)).getString("objectId");
        // tenantHasMatched false marks this house as passed. Its Match id is kept so that the undo
        // can be checked on the backend.
        String dismatch = backend("POST", "classes/Match", new JSONObject().put("tenant", me).put("landlord", owner)
                .put("house", pointer("House", passed)).put("tenantHasMatched", false)).getString("objectId");
        // The liked house's Match has tenantHasMatched true, so it must not appear among the
        // dismatches.
        backend("POST", "classes/Match", new JSONObject().put("tenant", me).put("landlord", owner)
                .put("house", pointer("House", liked)).put("tenantHasMatched", true));

        open(false, null).findViewById(R.id.tab_dismatches).performClick();
        RecyclerView list = view(page(DisMatchesFragment.class), R.id.list);
        // Rows are laid out once the backend answers, so the test waits for the first child before
        // counting.
        waitFor("the dismatches", () -> list.getChildCount() > 0);
        // Only the passed house is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Oudegracht 12", ((TextView) list.getChildAt(0).findViewById(R.id.address)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.price)).getText().toString().contains("650"));

        list.getChildAt(0).findViewById(R.id.dis_match_btn).performClick();
        // The undone house leaves the list, and its Match now records a like.
        waitFor("the list without the house", () -> list.getAdapter().getItemCount() == 0);
        assertTrue(backendGet("classes/Match/" + dismatch).getBoolean("tenantHasMatched"));
    }
}

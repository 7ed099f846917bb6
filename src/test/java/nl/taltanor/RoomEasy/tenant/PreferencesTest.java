package nl.taltanor.RoomEasy.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import nl.taltanor.RoomEasy.Activities.TagsActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.Activities.TenantPreferencesActivity;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.UI.PredicateLayout;

public class PreferencesTest extends TenantTest {

    @Test
    public void cityFromTheSuggestionsAndDistanceAreSavedThenANewTenantGivesTags() throws Exception {
        JSONObject tenant = tenant(new JSONObject().put("occupation", "").put("preferredCityName", ""));
        logInApp(tenant);
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TenantPreferencesActivity preferences = Robolectric.buildActivity(TenantPreferencesActivity.class).setup().get();
        preferences.findViewById(R.id.btn_confirm).performClick();
        assertEquals(preferences.getString(R.string.enter_city), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preferences).getNextStartedActivity());

        AutoCompleteTextView city = preferences.findViewById(R.id.preferred_city);
        city.requestFocus();
        city.setText("Utre");
        waitFor("the suggestions", () -> city.getAdapter().getCount() > 0);
        // the user picks the first suggestion of the list
        city.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        city.setListSelection(0);
        city.performCompletion();
        assertEquals("Utrecht, Netherlands", city.getText().toString());
        SeekBar distance = preferences.findViewById(R.id.distance_seekbar);
        distance.setProgress(1);
        assertEquals("2 km", ((TextView) preferences.findViewById(R.id.max_distance)).getText().toString());
        distance.setProgress(12);
        waitFor("the place's location", () -> com.parse.ParseUser.getCurrentUser().getParseGeoPoint("preferredCityLocation") != null);
        preferences.findViewById(R.id.btn_confirm).performClick();

        Intent tags = waitForStarted(preferences);
        assertEquals(TagsActivity.class.getName(), tags.getComponent().getClassName());
        waitUntil("the preferences saved", () -> backendGet("users/" + tenant.getString("objectId")).optInt("maximumDistance") == 12
                && backendGet("users/" + tenant.getString("objectId")).has("preferredCityLocation"));
        JSONObject saved = backendGet("users/" + tenant.getString("objectId"));
        assertEquals("Utrecht, Netherlands", saved.getString("preferredCityName"));
        assertEquals(52.0907, saved.getJSONObject("preferredCityLocation").getDouble("latitude"), 0.0001);
        assertEquals(5.1214, saved.getJSONObject("preferredCityLocation").getDouble("longitude"), 0.0001);

        TagsActivity tagsScreen = Robolectric.buildActivity(TagsActivity.class, tags).setup().get();
        tagsScreen.findViewById(R.id.btn_confirm).performClick();
        assertEquals(tagsScreen.getString(R.string.tenant_enter_occupation), ShadowToast.getTextOfLatestToast());
        ((EditText) tagsScreen.findViewById(R.id.et_occupation)).setText("Student");
        ((EditText) tagsScreen.findViewById(R.id.studies)).setText("Law");
        PredicateLayout interests = tagsScreen.findViewById(R.id.predicate);
        assertEquals("Music", ((CheckBox) interests.getChildAt(1)).getText().toString());
        interests.getChildAt(1).performClick();
        interests.getChildAt(3).performClick();
        tagsScreen.findViewById(R.id.btn_confirm).performClick();
        assertEquals(TenantHomeActivity.class.getName(), waitForStarted(tagsScreen).getComponent().getClassName());
        waitUntil("the tags saved", () -> "Student".equals(backendGet("users/" + tenant.getString("objectId")).optString("occupation")));
        saved = backendGet("users/" + tenant.getString("objectId"));
        assertEquals("Law", saved.getString("tenantStudies"));
        assertEquals("[1,3]", saved.getJSONArray("interests").toString());
    }

    @Test
    public void aTenantWithAnOccupationGoesStraightHome() throws Exception {
        logInApp(tenant(new JSONObject()));
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TenantPreferencesActivity preferences = Robolectric.buildActivity(TenantPreferencesActivity.class).setup().get();
        ((AutoCompleteTextView) preferences.findViewById(R.id.preferred_city)).setText("Delft");
        preferences.findViewById(R.id.btn_confirm).performClick();
        assertEquals(TenantHomeActivity.class.getName(), waitForStarted(preferences).getComponent().getClassName());
    }
}

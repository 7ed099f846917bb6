package nl.taltanor.RoomEasy.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import nl.taltanor.RoomEasy.Activities.ProfileActivity;
import nl.taltanor.RoomEasy.Activities.TenantHomeActivity;
import nl.taltanor.RoomEasy.AppTest;

/** Steps the profile tests share: a logged-in user of their own, the profile as a home opens it, its pages. */
abstract class ProfileTest extends AppTest {

    JSONObject user;
    ActivityController<ProfileActivity> controller;
    ProfileActivity profile;
    ActivityController<TenantHomeActivity> home;

    /** Signs a new user up with the fields on the backend and logs the app in as that user. */
    JSONObject logInNew(JSONObject fields) throws Exception {
        user = signUpVerified(newEmail(), "secret123", fields);
        logInApp(user);
        return user;
    }

    /** Opens the profile with the intent a home starts it with: isLandlord and an extra flag, if any. */
    ProfileActivity open(boolean isLandlord, String flag) {
        Intent intent = new Intent(app, ProfileActivity.class).putExtra("isLandlord", isLandlord);
        if (flag != null) intent.putExtra(flag, true);
        return open(intent);
    }

    /** Opens the profile from the tenant's home, with the button there. */
    ProfileActivity openFromTenantHome(int button) {
        home = Robolectric.buildActivity(TenantHomeActivity.class).setup();
        shadowOf(home.get()).clearNextStartedActivities();
        home.get().findViewById(button).performClick();
        Intent intent = waitForStarted(home.get());
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private ProfileActivity open(Intent intent) {
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        profile = controller.get();
        // The screen asks for the storage permission as it opens; the system's dialog is no screen of the app.
        shadowOf(profile).clearNextStartedActivities();
        return profile;
    }

    /** The page of that class, once its tab has opened it. */
    <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    <T extends View> T view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** The user as the backend holds it now. */
    JSONObject saved() {
        try {
            return backendGet("users/" + user.getString("objectId"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Types into a Places field and picks the first suggestion, as a user would. */
    static void pickCity(AutoCompleteTextView field, String typed) {
        field.requestFocus();
        field.setText(typed);
        waitFor("the city suggestions", () -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        ListPopupWindow suggestions = ShadowListPopupWindow.getLatestListPopupWindow();
        waitFor("the suggestions shown", () -> suggestions.getListView().getChildCount() > 0);
        suggestions.performItemClick(0);
    }
}

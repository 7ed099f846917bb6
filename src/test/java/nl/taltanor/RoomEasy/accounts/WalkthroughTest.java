/*
 * Opens each walkthrough from the splash's two buttons and checks its pager: the page count, the
 * page indicator, every page's title and subtitle, and that tapping the close text finishes the
 * screen.
 */
package nl.taltanor.RoomEasy.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import nl.taltanor.RoomEasy.Activities.LandlordWalkthroughActivity;
import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Activities.TenantWalkthroughActivity;
import nl.taltanor.RoomEasy.R;

public class WalkthroughTest extends AccountsTest {

    @Test
    public void eachWalkthroughShowsItsFourPagesWithTheIndicatorAndCloses() {
        SplashActivity splash = splash();
        splash.findViewById(R.id.rent_btn).performClick();
        showsPagesAndCloses(next(splash, TenantWalkthroughActivity.class), R.string.tenant_walkthrough_title_1,
                R.string.tenant_walkthrough_title_2, R.string.tenant_walkthrough_title_3, R.string.tenant_walkthrough_title_4);
        splash.findViewById(R.id.rentout_btn).performClick();
        showsPagesAndCloses(next(splash, LandlordWalkthroughActivity.class), R.string.landlord_walkthrough_1,
                R.string.landlord_walkthrough_2, R.string.landlord_walkthrough_3, R.string.landlord_walkthrough_4);
    }

    /** Swipes through the pages, checking each page's title and subtitle, then taps close. */
    private void showsPagesAndCloses(Activity walkthrough, int... titles) {
        ViewPager pager = walkthrough.findViewById(R.id.viewpager);
        // The caller passes one title per page, so the adapter must have as many pages as titles,
        // four in each call here.
        assertEquals(titles.length, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, walkthrough.findViewById(R.id.circles).getVisibility());
        // The subtitles are one fixed list of four for both walkthroughs, so passing more than
        // four titles would run past its end.
        int[] subtitles = {R.string.tenant_walkthrough_1, R.string.tenant_walkthrough_2, R.string.tenant_walkthrough_3,
                R.string.tenant_walkthrough_4};
        for (int i = 0; i < titles.length; i++) {
            pager.setCurrentItem(i);
            // Idling the main looper lets the pager create the page's fragment and its view before
            // they are read.
            shadowOf(Looper.getMainLooper()).idle();
            // The fragment for position i is taken from the adapter, and its view holds the page's
            // title and subtitle.
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            assertEquals(walkthrough.getString(titles[i]), ((TextView) page.findViewById(R.id.header_title)).getText().toString());
            assertEquals(walkthrough.getString(subtitles[i]), ((TextView) page.findViewById(R.id.subtitle)).getText().toString());
        }
        walkthrough.findViewById(R.id.close_text).performClick();
        assertTrue(walkthrough.isFinishing());
    }
}

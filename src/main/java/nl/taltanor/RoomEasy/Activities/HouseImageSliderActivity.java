/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the "imgList" extra, starting on
 * the page given by "position". The pager adapter creates one HouseImgSliderFragment per page and
 * gives it its page index and the whole URL list. A circle indicator bound to the same pager marks
 * the current page. The close label finishes the activity.
 */
package nl.taltanor.RoomEasy.Activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.Fragments.HouseImgSliderFragment;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;

public class HouseImageSliderActivity extends AppCompatActivity{

    PagerAdapter mPagerAdapter;
    ViewPager mPager;
    ArrayList<String> imgUrls;
    int selectedImg;
    TextView btnClose;
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //-----Set application language-------
        AppUtils.setLanguage(this);
        // A recreated instance is closed; finish() only schedules that, so the gallery setup below
        // still runs.
        if (savedInstanceState != null){
            finish();
        }
        setContentView(R.layout.activity_house_image_slider);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        //set the activity layout to full screen
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        //Set activity to full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without extras the start page stays 0 and the list stays null, which getCount turns into
        // an empty pager.
        if (getIntent().getExtras() != null){
            selectedImg = getIntent().getExtras().getInt("position");
            imgUrls = getIntent().getExtras().getStringArrayList("imgList");
        }
        fragmentManager = getSupportFragmentManager();
        btnClose = (TextView) findViewById(R.id.close_text);
        btnClose.setOnClickListener(v -> finish());
        mPager = (ViewPager) findViewById(R.id.viewpager);
        setViewPager();
        // Runs after the adapter is attached so the target page exists; ViewPager clamps an index
        // past the last page to the last one.
        mPager.setCurrentItem(selectedImg);
    }

    private void setViewPager(){
        mPagerAdapter = new ScreenSlidePagerAdapter(fragmentManager);
        mPager.setAdapter(mPagerAdapter);

        // Bind the page indicator to the pager
        CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.circles);
        titleIndicator.setRadius(9);
        titleIndicator.setSnap(true);
        titleIndicator.setPageColor(getResources().getColor(R.color.page_indicator_unselected));
        titleIndicator.setFillColor(getResources().getColor(R.color.app_redColor));
        titleIndicator.setStrokeColor(getResources().getColor(android.R.color.transparent));
        // The indicator reads the page count from the pager's adapter, so it is bound only after
        // setAdapter.
        titleIndicator.setViewPager(mPager);
    }

    /**
     * FragmentStatePagerAdapter keeps only the fragments near the current page and saves the state
     * of the rest, so getItem can be called again for a page the user returns to.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each call; its page index and URL list go in the
            // arguments bundle, which the fragment manager keeps when it recreates the fragment.
            HouseImgSliderFragment fragment = new HouseImgSliderFragment();
            final Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putStringArrayList("imgList", imgUrls);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            if (imgUrls != null){
                return imgUrls.size();
            }else {
                return 0;
            }
        }
    }
}

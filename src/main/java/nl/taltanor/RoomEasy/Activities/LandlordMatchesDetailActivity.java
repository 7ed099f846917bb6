/*
 * Shows a tenant's profile to a landlord, based on the match record that
 * RoomieApp.landlordMatchObject hands over, and lets the landlord open or start a chat about that
 * match. onCreate copies the match into the static selectedMatch and reads its "tenant" user. It
 * then fills the text sections, interest tags and friends views, and sizes the image slider from
 * the screen height. After that, loadImages collects profile image URLs into imgList and calls
 * setViewPager, which binds the adapter that reads that list. The chat button either reuses the
 * match's "chat" object or saves a new Chat record first. moveToChatDetail then passes the chat
 * and tenant to ChatDetailActivity through static fields.
 */
package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.Fragments.ScreenSlideFragmentByUrls;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.UI.PredicateLayout;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.MeasureUtil;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class LandlordMatchesDetailActivity extends AppCompatActivity implements View.OnClickListener {

    TextView txtFullName, txtCity, txtStudies, txtDetailInfo,txtAge;
    RelativeLayout layoutBtnBack, layoutBtnChat, layoutNameCity,rlStudy, rlOccupation;;
    TextView tvOccupation;
    /**
     * Static, so its value outlives this instance. onCreate overwrites it from
     * RoomieApp.landlordMatchObject, and onClick, createNewChatRecord and moveToChatDetail all
     * read it back.
     */
    public static ParseObject selectedMatch = null;
    ParseUser selectedTenantUser;
    ImageView profileImg;

    ViewPager mPager;
    PagerAdapter mPagerAdapter;
    FrameLayout frameLayout;

    /**
     * URLs for the image slider. The list is created in onCreate only when a match exists, filled
     * by loadImages, and handed whole to every slide fragment. The adapter treats a null or empty
     * list as one page.
     */
    ArrayList<String> imgList;
    FragmentManager fragmentManager;
    private PredicateLayout tagsLayout;
    RelativeLayout descriptionLayout;
    TextView descriptionLabel;

    private LinearLayout layoutFriendsView;
    TextView mutualFriendsLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        // When the activity is restored from saved state it asks to close. finish() only schedules
        // that, so the rest of onCreate still runs.
        if (savedInstanceState != null) {

            finish();

        }
        setContentView(R.layout.activity_landlord_matches_detail);
        AppUtils.getScreenDimensions(this);
        fragmentManager = getSupportFragmentManager();
        selectedMatch = RoomieApp.landlordMatchObject;
        profileImg = (ImageView) findViewById(R.id.profile_img);
        txtAge = (TextView) findViewById(R.id.age);
        txtCity = (TextView) findViewById(R.id.city);
        txtFullName = (TextView) findViewById(R.id.name);
        tagsLayout = (PredicateLayout) findViewById(R.id.predicate);
        txtStudies = (TextView) findViewById(R.id.studies);
        rlStudy = (RelativeLayout) findViewById(R.id.study_layout);
        tvOccupation= (TextView) findViewById(R.id.tv_occupation);
        rlOccupation= (RelativeLayout) findViewById(R.id.occupation_layout);

        txtDetailInfo = (TextView) findViewById(R.id.detail_info);
        layoutBtnBack = (RelativeLayout) findViewById(R.id.backbtn);
        layoutBtnChat = (RelativeLayout) findViewById(R.id.chat_btn);
        layoutNameCity = (RelativeLayout) findViewById(R.id.info_name_city);
        frameLayout = (FrameLayout) findViewById(R.id.slider_layout);

        layoutFriendsView = (LinearLayout) findViewById(R.id.friends_layout);
        descriptionLayout = (RelativeLayout) findViewById(R.id.description_layout);
        descriptionLabel = (TextView) findViewById(R.id.description_label);
        mutualFriendsLabel = (TextView) findViewById(R.id.mutual_friends_label);

        layoutBtnBack.setOnClickListener(this);
        layoutBtnChat.setOnClickListener(this);


        if (selectedMatch != null) {


            // The tenant user is read once. Every profile field below, and loadImages, take their
            // data from this object.
            selectedTenantUser = selectedMatch.getParseUser("tenant");

            AppUtils.getFriendList(selectedTenantUser, layoutFriendsView, mutualFriendsLabel, this);


            setUpTags(selectedTenantUser);


            // A section is shown only when the field exists and holds a non-empty string. GONE
            // removes it from the layout, so no blank row is left behind.
            if (selectedTenantUser.get("occupation") != null && !selectedTenantUser.getString("occupation").isEmpty()) {
                rlOccupation.setVisibility(View.VISIBLE);
               tvOccupation.setText(AppUtils.getNonNullValue(selectedTenantUser, "occupation"));
            } else {
                rlOccupation.setVisibility(View.GONE);
            }

            if (selectedTenantUser.get("tenantStudies") != null && !selectedTenantUser.getString("tenantStudies").isEmpty()) {
                rlStudy.setVisibility(View.VISIBLE);
                txtStudies.setText(AppUtils.getNonNullValue(selectedTenantUser, "tenantStudies"));
            } else {
                rlStudy.setVisibility(View.GONE);
            }

            WriteLog.Print("city is "+selectedTenantUser.get("city"));
            txtCity.setText(AppUtils.getNonNullValue(selectedTenantUser, "city"));

            imgList = new ArrayList<>();


            Date birthdayDate;

            // The age is set only when the birthday exists, lies before now and getAgeUsingDate
            // returned non-null. A birthday dated tomorrow, for example, is skipped, and txtAge
            // then keeps its layout text.
            if (selectedTenantUser.get("birthday") != null) {
                birthdayDate = selectedTenantUser.getDate("birthday");
                String age = AppUtils.getAgeUsingDate(birthdayDate,this);

                Date today = new Date();
                if (birthdayDate != null) {
                    if (birthdayDate.before(today)) {
                        if (age != null) {
                            txtAge.setText(age);
                        }
                    }
                }
            }
            txtFullName.setText(AppUtils.getFullName(selectedTenantUser));


            // The introduction controls two views: the container and its label are hidden or shown
            // together, while the text goes into txtDetailInfo.
            if (selectedTenantUser.get("introduction") != null && !selectedTenantUser.getString("introduction").isEmpty()) {
                descriptionLayout.setVisibility(View.VISIBLE);
                descriptionLabel.setVisibility(View.VISIBLE);
                txtDetailInfo.setText(AppUtils.getNonNullValue(selectedTenantUser, "introduction"));
            } else {
                descriptionLayout.setVisibility(View.GONE);
                descriptionLabel.setVisibility(View.GONE);
            }
        }

        // Example: with a screen height of 1920 px, sliderHeight = 960 + 90 = 1050. The back
        // button margin becomes (int) 174.3 = 174, the chat button margin 378, and the pager
        // height (int) 787.5 = 787.
        int sliderHeight = AppUtils.getScreenHeight() / 2 + 90;

        FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) layoutBtnBack.getLayoutParams();
        // Only the bottom margins change, and they scale with the slider so both buttons sit at
        // the same proportion of its height on any screen. The cast requires the buttons' parent
        // to be a FrameLayout; otherwise it throws ClassCastException.
        backParams.setMargins(backParams.leftMargin, backParams.topMargin, backParams.rightMargin, (int) (sliderHeight * 0.166));
        layoutBtnBack.setLayoutParams(backParams);


        FrameLayout.LayoutParams chatParams = (FrameLayout.LayoutParams) layoutBtnChat.getLayoutParams();
        chatParams.setMargins(chatParams.leftMargin, chatParams.topMargin, chatParams.rightMargin, (int) (sliderHeight * 0.36));
        layoutBtnChat.setLayoutParams(chatParams);

        // The height is written into the existing params without calling setLayoutParams. This
        // works because it happens in onCreate, before the first layout pass.
        frameLayout.getLayoutParams().height = sliderHeight;

        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.getLayoutParams().height = (int) ((sliderHeight) * 0.75);


        // Must run after imgList is created and mPager is found, because loadImages fills the list
        // and then calls setViewPager, which uses the pager.
        loadImages();

        AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_MATCH_DETAIL);

    }

    /**
     * Each entry in the user's "interests" list is an index into the R.array.arr_tags titles, and
     * each becomes a bold, white, single-line label added to the PredicateLayout. For example,
     * interests [0, 3] add the first and fourth titles. An index outside the array throws
     * IndexOutOfBoundsException.
     */
    private void setUpTags(ParseUser receivedUser) {

        if (receivedUser != null && receivedUser.get("interests") != null) {

            // Values are converted from dp to pixels so the padding and tag size scale with screen
            // density.
            int paddingHorizontal = MeasureUtil.dpToPx(this, 12);
            int paddingVertical = MeasureUtil.dpToPx(this, 5);

            int tagSize = MeasureUtil.dpToPx(this, 10);

            List<Integer> selectedIndexes = receivedUser.getList("interests");

            List<String> tagsTitles = Arrays.asList(getResources().getStringArray(R.array.arr_tags));
            // One 10 dp square params instance is shared by every tag view added below.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(tagSize, tagSize);

            for (Integer tagIndex : selectedIndexes) {

                TextView textView = new TextView(this);

                String tagName = tagsTitles.get(tagIndex);

                textView.setText(tagName);
                textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                textView.setBackgroundResource(R.drawable.button_sel);
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setSingleLine(true);
                textView.setSelected(true);

                tagsLayout.addView(textView, layoutParams);

            }

        }

    }

    private void loadImages() {

        if (selectedTenantUser != null) {

            // Checks the keys profileImage0 through profileImage9. Missing slots are skipped, so
            // the list holds no gaps: images only in slots 0 and 2 give a list of size 2.
            for (int i = 0; i < 10; i++) {

                ParseFile parseFile = selectedTenantUser.getParseFile("profileImage" + i);

                if (parseFile != null) {
                    WriteLog.Print("file not null " + parseFile.getUrl());

                    imgList.add(parseFile.getUrl());
                } else {
                    WriteLog.Print("file  null ");

                }
            }

            // Called even when no image was found. The adapter then still reports one page.
            setViewPager();

        }

    }

    private void setViewPager() {

        mPagerAdapter = new ScreenSlidePagerAdapter(fragmentManager);
        mPager.setAdapter(mPagerAdapter);


        // Bind the circle indicator to the adapter
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circles);
        // The indicator reads its page count from the pager, so it must be bound after setAdapter
        // above.
        circlePageIndicator.setRadius(8f);
        circlePageIndicator.setViewPager(mPager);

    }

    @Override
    public void onClick(View view) {

        // Views are matched by identity against the two layouts that registered this listener in
        // onCreate.
        if (view == layoutBtnBack) {

            finish();

        } else if (view == layoutBtnChat) {

            // An existing chat on the match is opened directly. Otherwise the network is checked
            // first, because creating a chat needs a server save.
            if (selectedMatch.get("chat") != null) {

                moveToChatDetail();

            } else {

                if (AppUtils.isNetworkAvailable(LandlordMatchesDetailActivity.this)) {

                    createNewChatRecord();

                } else {

                    showNoInternetAlert();


                }


            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the flag half a second after each resume, on the thread that created the Handler.
        // Until then the flag keeps whatever value other screens set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RoomieApp.shouldFinishAllChatActivities = false;

            }
        }, 500);

    }

    /**
     * Builds a Chat object pointing at the match's landlord and tenant. A new ParseACL grants no
     * public access, so only the users present get read and write rights. The record is saved only
     * when the match has a "house". Without one, nothing is saved and no message is shown.
     */
    private void createNewChatRecord() {

        final ParseObject chatObject = new ParseObject("Chat");

        ParseACL groupACL = new ParseACL();

        ParseUser landlordUser = selectedMatch.getParseUser("landlord");

        if (landlordUser != null) {
            chatObject.put("landlord",landlordUser);

            groupACL.setReadAccess(landlordUser, true);
            groupACL.setWriteAccess(landlordUser, true);


        }

        ParseUser tenantUser = selectedMatch.getParseUser("tenant");

        if (tenantUser != null) {
            chatObject.put("tenant", tenantUser);

            groupACL.setReadAccess(tenantUser, true);
            groupACL.setWriteAccess(tenantUser, true);


        }

        chatObject.setACL(groupACL);

        if (selectedMatch.get("house") != null) {
            // The chat records which house it concerns by copying the match's house reference.
            chatObject.put("aboutHouse", selectedMatch.get("house"));
            chatObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {

                        // The chat must be put on the match before moveToChatDetail, which reads
                        // it back from selectedMatch. saveEventually retries the match
                        // update later when offline.
                        selectedMatch.put("chat", chatObject);

                        selectedMatch.saveEventually();

                        moveToChatDetail();

                    } else {
                        // Any save error, not only a connection failure, is logged and shown with
                        // the same connection alert.
                        WriteLog.Print("Save failed " + e.getLocalizedMessage());
                        showNoInternetAlert();
                    }
                }
            });

        }


    }

    private void showNoInternetAlert() {

        AppUtils.showWarningDialog(LandlordMatchesDetailActivity.this, getString(R.string.connection_error), getString(R.string.check_connection));


    }

    /**
     * The chat and tenant are handed over through RoomieApp.landlordChatObject and
     * ChatDetailActivity's static fields. These are set before startActivity so the new screen
     * finds them. userChattingWith is overwritten only when a tenant exists; otherwise it keeps
     * its previous value.
     */
    private void moveToChatDetail() {
        /**
         * Open Tenant Chat Detail
         * */

        RoomieApp.landlordChatObject = selectedMatch.getParseObject("chat");
        Intent intent = new Intent(LandlordMatchesDetailActivity.this, ChatDetailActivity.class);

        ChatDetailActivity.aboutChat = selectedMatch.getParseObject("chat");
        ChatDetailActivity.shownFromLandlord = true;
        if (selectedMatch.getParseUser("tenant") != null) {
            ChatDetailActivity.userChattingWith = selectedMatch.getParseUser("tenant");
        }

        startActivity(intent);
    }

    /**
     * Every page gets a new ScreenSlideFragmentByUrls with its position and the full URL list.
     * getCount never returns less than 1: three URLs give three pages, and none give a single
     * page.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            ScreenSlideFragmentByUrls screenSlideFragment = new ScreenSlideFragmentByUrls();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putStringArrayList("imgList", imgList);
            screenSlideFragment.setArguments(bundle);
            return screenSlideFragment;


        }

        @Override
        public int getCount() {
            if (imgList != null) {
                if (imgList.isEmpty()) {
                    return 1;
                } else {
                    return imgList.size();
                }

            } else {
                return 1;
            }

        }
    }
}

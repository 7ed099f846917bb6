package nl.taltanor.RoomEasy.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.Fragments.ScreenSlideFragmentByUrls;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.UI.PredicateLayout;
import nl.taltanor.RoomEasy.Utils.AppState;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.MeasureUtil;

/**
 * The landlord's swiping screen: one tenant at a time, like, pass or favourite.
 * Each tenant comes with the Match of that tenant and one of the landlord's houses: first the
 * tenants who liked a house and wait for the landlord's answer, then the tenants whose preferred
 * city lies within their maximum distance of a house. Like and pass set landlordHasMatched on that
 * Match; a tenant who has not answered yet gets a new Match that both users may read and write.
 */
public class LandlordFindYourRoomieActivity extends AppCompatActivity implements View.OnClickListener {

    // The tenant to show first when opened from the favourites (extra "fromFavorites").
    public static ParseObject showFavoriteTenant;

    // The Matches still to answer; the first one's tenant is on screen.
    private final List<ParseObject> matches = new ArrayList<>();
    private View tenantView, noTenantsView, buttonsLayout;
    private Button btnPass, btnFavorite, btnLike;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        setContentView(R.layout.activity_landlord_find_your_roomie);

        tenantView = findViewById(R.id.tenant_view);
        noTenantsView = findViewById(R.id.no_tenants_view);
        buttonsLayout = findViewById(R.id.buttons_layout);
        btnPass = (Button) findViewById(R.id.btn_pass);
        btnFavorite = (Button) findViewById(R.id.btn_favorite);
        btnLike = (Button) findViewById(R.id.btn_like);
        btnPass.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnLike.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        ParseObject favorite = getIntent().getBooleanExtra("fromFavorites", false) ? showFavoriteTenant : null;
        // The queries build on each other, so they run one after the other off the main thread.
        new Thread(() -> {
            try {
                List<ParseObject> found = findTenants(favorite);
                runOnUiThread(() -> {
                    matches.addAll(found);
                    showNextTenant();
                });
            } catch (ParseException e) {
                runOnUiThread(() -> AppUtils.showWarningDialog(this, getString(R.string.connection_error), getString(R.string.check_connection)));
            }
            runOnUiThread(progressDialog::dismiss);
        }).start();

        AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_FIND_ROOMIE);
    }

    private List<ParseObject> findTenants(ParseObject favorite) throws ParseException {
        ParseUser landlord = ParseUser.getCurrentUser();
        List<ParseObject> houses = ParseQuery.getQuery("House").whereEqualTo("landlord", landlord).find();

        ParseQuery<ParseObject> matchQuery = ParseQuery.getQuery("Match");
        matchQuery.whereEqualTo("landlord", landlord);
        matchQuery.include("tenant");
        matchQuery.include("house");
        // Every Match of the landlord by tenant and house id, so a tenant's answer is not made twice.
        Map<String, ParseObject> known = new HashMap<>();
        Set<String> tenantIds = new HashSet<>();
        tenantIds.add(landlord.getObjectId());
        List<ParseObject> found = new ArrayList<>();
        for (ParseObject match : matchQuery.find()) {
            String tenantId = match.getParseObject("tenant").getObjectId();
            known.put(tenantId + match.getParseObject("house").getObjectId(), match);
            if (match.getBoolean("tenantHasMatched") && !match.has("landlordHasMatched") && tenantIds.add(tenantId))
                found.add(match);
        }

        for (ParseObject house : houses) {
            ParseGeoPoint where = house.getParseGeoPoint("geoLocation");
            if (where == null)
                continue;
            ParseQuery<ParseUser> tenants = ParseUser.getQuery();
            tenants.whereEqualTo("isTenant", true);
            tenants.whereNear("preferredCityLocation", where);
            for (ParseUser tenant : tenants.find()) {
                ParseObject match = matchOf(tenant, house, known);
                if (tenant.getParseGeoPoint("preferredCityLocation").distanceInKilometersTo(where) <= tenant.getInt("maximumDistance")
                        && !match.has("landlordHasMatched") && tenantIds.add(tenant.getObjectId()))
                    found.add(match);
            }
        }

        // Opened from a favourite: that tenant comes first, with the first house when not found.
        if (favorite != null && !houses.isEmpty()) {
            ParseObject first = matchOf(favorite, houses.get(0), known);
            for (ParseObject match : found) {
                if (match.getParseObject("tenant").getObjectId().equals(favorite.getObjectId()))
                    first = match;
            }
            found.remove(first);
            found.add(0, first);
        }
        return found;
    }

    private static ParseObject matchOf(ParseObject tenant, ParseObject house, Map<String, ParseObject> known) {
        ParseObject match = known.get(tenant.getObjectId() + house.getObjectId());
        return match != null ? match : TenantFindYourRoomieActivity.newMatch(tenant, ParseUser.getCurrentUser(), house);
    }

    private void showNextTenant() {
        boolean any = !matches.isEmpty();
        tenantView.setVisibility(any ? View.VISIBLE : View.GONE);
        buttonsLayout.setVisibility(any ? View.VISIBLE : View.GONE);
        noTenantsView.setVisibility(any ? View.GONE : View.VISIBLE);
        if (any)
            showTenant(this, matches.get(0).getParseUser("tenant"));
    }

    @Override
    public void onClick(View v) {
        ParseObject match = matches.get(0);
        if (v == btnFavorite) {
            ParseUser.getCurrentUser().addUnique("favoriteTenants", match.getParseObject("tenant"));
            ParseUser.getCurrentUser().saveInBackground();
            return;
        }
        boolean like = v == btnLike;
        match.put("landlordHasMatched", like);
        match.saveInBackground();
        matches.remove(0);
        showNextTenant();
        countForInterstitial(like);
    }

    /**
     * Every LIKE_AD_COUNT_SHOW_LANDLORD likes, and every DISLIKE_AD_COUNT_SHOW_LANDLORD passes, a
     * landlord without isPremium gets the interstitial when one has loaded.
     */
    private void countForInterstitial(boolean like) {
        boolean show;
        if (like) {
            show = ++Constants.LIKE_AD_COUNT_LANDLORD >= Constants.LIKE_AD_COUNT_SHOW_LANDLORD;
            if (show)
                Constants.LIKE_AD_COUNT_LANDLORD = 0;
        } else {
            show = ++Constants.DISLIKE_AD_COUNT_LANDLORD >= Constants.DISLIKE_AD_COUNT_SHOW_LANDLORD;
            if (show)
                Constants.DISLIKE_AD_COUNT_LANDLORD = 0;
        }
        InterstitialAd ad = AppState.getAppState().mInterstitialAdmob;
        if (show && !ParseUser.getCurrentUser().getBoolean("isPremium") && ad != null && ad.isLoaded())
            ad.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Shows in the views of layout_landlord_tenant what LandlordMatchesDetailActivity shows of a
     * tenant: photos (a tap opens them full screen), name, age, city, occupation, studies,
     * introduction, interests and mutual friends.
     */
    static void showTenant(AppCompatActivity activity, ParseUser tenant) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setAdapter(ScreenSlideFragmentByUrls.pagerAdapter(activity.getSupportFragmentManager(), tenant, "profileImage"));
        CirclePageIndicator circles = activity.findViewById(R.id.circles);
        circles.setRadius(8f);
        circles.setViewPager(pager);

        ((TextView) activity.findViewById(R.id.name)).setText(AppUtils.getFullName(tenant));
        Date birthday = tenant.getDate("birthday");
        ((TextView) activity.findViewById(R.id.age)).setText(birthday != null && birthday.before(new Date()) ? AppUtils.getAgeUsingDate(birthday, activity) : "");
        ((TextView) activity.findViewById(R.id.city)).setText(AppUtils.getNonNullValue(tenant, "city"));
        showText(activity, R.id.occupation_layout, R.id.tv_occupation, tenant.getString("occupation"));
        showText(activity, R.id.study_layout, R.id.studies, tenant.getString("tenantStudies"));
        showText(activity, R.id.description_label, R.id.detail_info, tenant.getString("introduction"));

        // "interests" holds indexes into R.array.arr_tags.
        PredicateLayout tags = activity.findViewById(R.id.predicate);
        tags.removeAllViews();
        List<Integer> interests = tenant.getList("interests");
        String[] titles = activity.getResources().getStringArray(R.array.arr_tags);
        int horizontal = MeasureUtil.dpToPx(activity, 12), vertical = MeasureUtil.dpToPx(activity, 5);
        if (interests != null) {
            for (Integer index : interests) {
                TextView tag = new TextView(activity);
                tag.setText(titles[index]);
                tag.setPadding(horizontal, vertical, horizontal, vertical);
                tag.setBackgroundResource(R.drawable.button_sel);
                tag.setTextColor(Color.WHITE);
                tag.setTypeface(Typeface.DEFAULT_BOLD);
                tag.setSingleLine(true);
                tags.addView(tag, new ViewGroup.LayoutParams(MeasureUtil.dpToPx(activity, 10), MeasureUtil.dpToPx(activity, 10)));
            }
        }

        AppUtils.getFriendList(tenant, (LinearLayout) activity.findViewById(R.id.friends_layout),
                (TextView) activity.findViewById(R.id.mutual_friends_label), activity);
    }

    // A missing or empty text hides its row.
    private static void showText(AppCompatActivity activity, int rowId, int textId, String text) {
        int visibility = text != null && !text.isEmpty() ? View.VISIBLE : View.GONE;
        activity.findViewById(rowId).setVisibility(visibility);
        TextView textView = activity.findViewById(textId);
        textView.setVisibility(visibility);
        textView.setText(text);
    }
}

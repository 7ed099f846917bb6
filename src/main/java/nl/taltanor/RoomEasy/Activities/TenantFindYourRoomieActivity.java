/*
 * Shows a tenant one house at a time, always the first entry of houseList. The list is filled by
 * two chained background queries: first the houses the tenant has already answered, then the
 * houses fitting either the tenant's stored preferences or an extensive search's intent extras,
 * leaving out the first set. Like and pass write tenantHasMatched on the tenant-and-house Match,
 * drop the house and show the next one. Favourite only adds the house to favoriteHouses and leaves
 * it on screen. Without premium, each like or pass spends one freeTenantSwipes and advances the
 * shared ad counters in Constants.
 */
package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.parse.ParseACL;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.Fragments.ScreenSlideFragmentByUrls;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppState;
import nl.taltanor.RoomEasy.Utils.AppUtils;

/**
 * The tenant's swiping screen: one house at a time, like, pass or favourite.
 */
public class TenantFindYourRoomieActivity extends AppCompatActivity implements View.OnClickListener {

    // The house to show first when opened from the favourites (extra "fromFavorites").
    public static ParseObject showFavoriteHouse;

    View layoutHouse, layoutButtons, txtNoHouses;
    TextView txtPrice, txtAddress, txtCity;
    LinearLayout layoutDetails;
    ViewPager mPager;
    Button btnLike, btnDislike, btnFavorite;
    /**
     * Chooses which filters getHouseQuery builds and whether running out of houses closes the
     * screen.
     */
    boolean isExtensive;
    // The houses still to show, the first one on screen.
    ArrayList<ParseObject> houseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        setContentView(R.layout.activity_tenant_find_your_roomie);
        layoutHouse = findViewById(R.id.house_view);
        layoutButtons = findViewById(R.id.buttons);
        txtNoHouses = findViewById(R.id.no_houses);
        txtPrice = (TextView) findViewById(R.id.price);
        txtAddress = (TextView) findViewById(R.id.address);
        txtCity = (TextView) findViewById(R.id.city);
        layoutDetails = (LinearLayout) findViewById(R.id.details);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        btnLike = (Button) findViewById(R.id.btn_like);
        btnDislike = (Button) findViewById(R.id.btn_dislike);
        btnFavorite = (Button) findViewById(R.id.btn_favorite);
        btnLike.setOnClickListener(this);
        btnDislike.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);

        isExtensive = getIntent().getBooleanExtra("isExtensive", false);
        // Added before getHouses runs, so the favourite sits first and its id is among those the
        // house query leaves out; it is not shown twice.
        if (getIntent().getBooleanExtra("fromFavorites", false) && showFavoriteHouse != null)
            houseList.add(showFavoriteHouse);
        getHouses();
    }

    /**
     * Loads the houses the tenant has not answered yet (no tenantHasMatched on their Match), after
     * the favourite that is already in the list.
     */
    private void getHouses() {
        ParseQuery<ParseObject> answered = ParseQuery.getQuery("Match");
        answered.whereEqualTo("tenant", ParseUser.getCurrentUser());
        // whereExists counts likes and passes alike, because a pass stores false.
        answered.whereExists("tenantHasMatched");
        // At most 1000 answered Matches are read.
        answered.setLimit(1000);
        // matchesError is not checked: on failure matches is null, only the favourite is left out,
        // and the house query still runs.
        answered.findInBackground((matches, matchesError) -> {
            List<String> leftOut = new ArrayList<>();
            for (ParseObject house : houseList)
                leftOut.add(house.getObjectId());
            if (matches != null) {
                for (ParseObject match : matches) {
                    // A Match without a house pointer is skipped rather than dereferenced.
                    if (match.getParseObject("house") != null)
                        leftOut.add(match.getParseObject("house").getObjectId());
                }
            }
            ParseQuery<ParseObject> query = getHouseQuery();
            query.whereNotContainedIn("objectId", leftOut);
            query.findInBackground((houses, housesError) -> {
                // On a failed query the list keeps only the favourite, if there is one, and
                // showHouse shows it or the empty state.
                if (houses != null)
                    houseList.addAll(houses);
                showHouse();
            });
        });
    }

    /**
     * Houses near the tenant's preferred city within the maximum distance and the rent range
     * (no maximum stored is none), or for an extensive search the houses that fit its filters
     * (-1 is any).
     */
    private ParseQuery<ParseObject> getHouseQuery() {
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("House");
        query.include("landlord");
        query.whereNotEqualTo("landlord", user);
        query.orderByDescending("createdAt");
        if (!isExtensive) {
            ParseGeoPoint cityLocation = user.getParseGeoPoint("preferredCityLocation");
            // getInt gives 0 when maximumDistance is missing, which makes a zero-kilometre radius.
            if (cityLocation != null)
                query.whereWithinKilometers("geoLocation", cityLocation, user.getInt("maximumDistance"));
            else
                query.whereEqualTo("city", user.getString("preferredCityName"));
            // A missing minimumRentAmount reads as 0, so every non-negative price passes.
            query.whereGreaterThanOrEqualTo("price", user.getInt("minimumRentAmount"));
            // Presence is checked because getInt would give 0 here and exclude every positive
            // price.
            if (user.get("maximumRentAmount") != null)
                query.whereLessThanOrEqualTo("price", user.getInt("maximumRentAmount"));
            return query;
        }
        Intent intent = getIntent();
        // -1 is both the default for an absent extra and "any"; for example composition 2 adds
        // composition == 2.
        if (intent.getIntExtra("composition", -1) >= 0)
            query.whereEqualTo("composition", intent.getIntExtra("composition", -1));
        if (intent.getIntExtra("social", -1) >= 0)
            query.whereEqualTo("social", intent.getIntExtra("social", -1));
        if (intent.getIntExtra("activities", -1) >= 0)
            query.whereEqualTo("activities", intent.getIntExtra("activities", -1));
        if (intent.getIntExtra("eat_together", -1) >= 0)
            query.whereEqualTo("eatTogether", intent.getIntExtra("eat_together", -1));
        // The house must contain every selected characteristic index, not just one of them.
        if (intent.getSerializableExtra("characteristics") != null)
            query.whereContainsAll("characteristics", (List<Integer>) intent.getSerializableExtra("characteristics"));
        // Absent extras fall back to a surface range of 1 to 40.
        query.whereGreaterThanOrEqualTo("surfaceArea", intent.getIntExtra("minArea", 1));
        query.whereLessThanOrEqualTo("surfaceArea", intent.getIntExtra("maxArea", 40));
        // A typed city ("Amsterdam" or the suggestion "Amsterdam, Netherlands") narrows on the
        // house's city; without one the distance is taken from the device's location.
        String city = intent.getStringExtra("city");
        // whereStartsWith matches on a prefix, so a partly typed "Amster" also finds Amsterdam.
        if (city != null && !city.trim().isEmpty())
            query.whereStartsWith("city", city.split(",")[0].trim());
        else if (RoomieApp.parseGeoPoint != null)
            query.whereWithinKilometers("geoLocation", RoomieApp.parseGeoPoint, intent.getIntExtra("distance", 100));
        return query;
    }

    /**
     * Shows the first house of the list. With none left an extensive search closes, together
     * with ExtensiveSearchActivity; otherwise the no-houses text is shown.
     */
    private void showHouse() {
        // Layout and buttons show only while a house is left, and the no-houses text shows only
        // when the list is empty.
        boolean hasHouse = !houseList.isEmpty();
        layoutHouse.setVisibility(hasHouse ? View.VISIBLE : View.GONE);
        layoutButtons.setVisibility(hasHouse ? View.VISIBLE : View.GONE);
        txtNoHouses.setVisibility(hasHouse ? View.GONE : View.VISIBLE);
        if (!hasHouse) {
            if (isExtensive) {
                Toast.makeText(this, R.string.no_houses_yet, Toast.LENGTH_LONG).show();
                // The result code lets the caller know this search ran out of houses.
                setResult(ExtensiveSearchActivity.NO_MORE_ITEMS_RESULT_CODE);
                finish();
            }
            return;
        }
        // The buttons act on this same entry, so the shown house and the answered house stay in
        // step.
        ParseObject house = houseList.get(0);
        // A missing price leaves the field empty; otherwise the price is formatted with its
        // currency and followed by the per-month text.
        txtPrice.setText(house.get("price") == null ? "" : AppUtils.getFormattedPrice(house.get("price"),
                house.getString("currency"), this) + " " + getString(R.string.per_month));
        txtAddress.setText(AppUtils.getNonNullValue(house, "address"));
        txtCity.setText(AppUtils.getNonNullValue(house, "city"));

        layoutDetails.removeAllViews();
        if (house.get("availableFromDate") != null)
            addDetail(R.string.la_available_from, AppUtils.convertDateIntoFormat(house.getDate("availableFromDate"), "dd-MM-yyyy"));
        // arrayItem gives "" for a missing or out-of-range index, and addDetail then drops the
        // row.
        addDetail(R.string.la_rent_period, arrayItem(R.array.arr_periods, house, "rentPeriod"));
        addDetail(R.string.la_surface_area, AppUtils.getNonNullValue(house, "surfaceArea") + " m2");
        addDetail(R.string.la_housemates, AppUtils.getNonNullValue(house, "numberOfHouseMates"));
        // getBoolean reads a missing flag as false, so it shows "no".
        addDetail(R.string.la_for_men, getString(house.getBoolean("availableForMen") ? R.string.yes : R.string.no));
        addDetail(R.string.la_for_women, getString(house.getBoolean("availableForWomen") ? R.string.yes : R.string.no));
        addDetail(R.string.la_for_students, getString(house.getBoolean("availableForStudents") ? R.string.yes : R.string.no));
        addDetail(R.string.la_for_starters, getString(house.getBoolean("availableForStarters") ? R.string.yes : R.string.no));
        addDetail(R.string.la_composition, arrayItem(R.array.arr_composition, house, "composition"));
        addDetail(R.string.la_social, arrayItem(R.array.arr_social, house, "social"));
        addDetail(R.string.la_activities, arrayItem(R.array.arr_activities, house, "activities"));
        addDetail(R.string.la_eat_together, arrayItem(R.array.arr_eat_together, house, "eatTogether"));
        List<String> characteristics = new ArrayList<>();
        // Each stored index becomes its arr_characteristics title. They are cast through Number,
        // so any numeric type stored is read. The titles are joined with ", ", and an empty result
        // drops the row.
        if (house.getList("characteristics") != null) {
            for (Object i : house.getList("characteristics"))
                characteristics.add(getResources().getStringArray(R.array.arr_characteristics)[((Number) i).intValue()]);
        }
        addDetail(R.string.la_characteristics, TextUtils.join(", ", characteristics));
        addDetail(R.string.la_description, AppUtils.getNonNullValue(house, "description"));
        addDetail(R.string.la_landlord, AppUtils.getFullName(house.getParseUser("landlord")));

        // the photos image0 to image9, as the match detail shows them
        mPager.setAdapter(ScreenSlideFragmentByUrls.pagerAdapter(getSupportFragmentManager(), house, "image"));
        ((CirclePageIndicator) findViewById(R.id.circles)).setViewPager(mPager);
    }

    // The entry of the array at the index the house keeps under key; "" when missing.
    private String arrayItem(int arrayRes, ParseObject house, String key) {
        String[] items = getResources().getStringArray(arrayRes);
        // The bounds check keeps bad values out; for example, with a four-entry array a stored 4
        // or -1 gives "".
        return house.get(key) != null && house.getInt(key) >= 0 && house.getInt(key) < items.length ? items[house.getInt(key)] : "";
    }

    // A "label: value" line; an empty value is left out.
    private void addDetail(int label, String value) {
        // Values that are null or only whitespace add no row.
        if (value == null || value.trim().isEmpty())
            return;
        TextView textView = new TextView(this);
        textView.setText(getString(label) + ": " + value);
        // Padding is in raw pixels, not dp.
        textView.setPadding(0, 6, 0, 6);
        layoutDetails.addView(textView);
    }

    @Override
    public void onClick(View v) {
        // Nothing is on screen, so there is nothing to answer.
        if (houseList.isEmpty())
            return;
        ParseObject house = houseList.get(0);
        ParseUser user = ParseUser.getCurrentUser();
        if (v == btnFavorite) {
            // addUnique keeps the house from being listed twice, and a favourite spends no swipe.
            user.addUnique("favoriteHouses", house);
            user.saveEventually();
            Toast.makeText(this, R.string.tenant_added_to_favorites, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean like = v == btnLike;
        // Free accounts swipe freeTenantSwipes times a month, with an interstitial every few
        // likes and passes.
        if (!user.getBoolean("isPremium")) {
            // The count is checked and lowered before the answer is saved, so with 0 left the
            // alert shows and the house stays unanswered.
            if (user.getInt("freeTenantSwipes") <= 0) {
                showNoSwipesLeftAlert();
                return;
            }
            user.put("freeTenantSwipes", user.getInt("freeTenantSwipes") - 1);
            user.saveEventually();
            boolean showAd;
            if (like) {
                // Pre-increment counts this like first; were the threshold 3, the third like would
                // show the ad and reset the counter to 0.
                showAd = ++Constants.LIKE_AD_COUNT_TENANT >= Constants.LIKE_AD_COUNT_SHOW_TENANT;
                if (showAd)
                    Constants.LIKE_AD_COUNT_TENANT = 0;
            } else {
                showAd = ++Constants.DISLIKE_AD_COUNT_TENANT >= Constants.DISLIKE_AD_COUNT_SHOW_TENANT;
                if (showAd)
                    Constants.DISLIKE_AD_COUNT_TENANT = 0;
            }
            // A screen opened from a notification may come before the splash loaded the ad.
            if (showAd && AppState.getAppState().mInterstitialAdmob != null && AppState.getAppState().mInterstitialAdmob.isLoaded())
                AppState.getAppState().mInterstitialAdmob.show();
        }
        // saveMatch takes the house before it leaves the list, and showHouse then shows the next
        // house or the empty state.
        saveMatch(house, like);
        houseList.remove(0);
        showHouse();
    }

    /**
     * Writes the tenant's answer on the Match of this tenant and house: the one the landlord may
     * have made already, or a new one that both of them may read and write.
     */
    private void saveMatch(ParseObject house, boolean like) {
        ParseUser tenant = ParseUser.getCurrentUser();
        ParseUser landlord = house.getParseUser("landlord");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Match");
        query.whereEqualTo("tenant", tenant);
        query.whereEqualTo("house", house);
        // When no Match exists, existing is null. Any query error also leads to a new Match being
        // built.
        query.getFirstInBackground((existing, e) -> {
            ParseObject match = existing != null ? existing : newMatch(tenant, landlord, house);
            match.put("tenantHasMatched", like);
            // saveEventually queues the write, so an answer given offline is sent later.
            match.saveEventually();
        });
    }

    /**
     * A new Match of the tenant, the landlord and the house. The other side answers the same
     * Match later, so both may read and write it.
     */
    static ParseObject newMatch(ParseObject tenant, ParseObject landlord, ParseObject house) {
        ParseObject match = new ParseObject("Match");
        match.put("tenant", tenant);
        match.put("landlord", landlord);
        match.put("house", house);
        // A new ParseACL grants no public access, so only these two users can read or change the
        // Match.
        ParseACL acl = new ParseACL();
        acl.setReadAccess(tenant.getObjectId(), true);
        acl.setWriteAccess(tenant.getObjectId(), true);
        acl.setReadAccess(landlord.getObjectId(), true);
        acl.setWriteAccess(landlord.getObjectId(), true);
        match.setACL(acl);
        return match;
    }

    private void showNoSwipesLeftAlert() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.tenant_no_free_swipes_title))
                .setContentText(getString(R.string.tenant_no_free_swipes))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismissWithAnimation();
                    // Leads to the profile settings page with the premium block, using the tenant
                    // set of tabs.
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("showPremium", true);
                    intent.putExtra("isLandlord", false);
                    startActivity(intent);
                })
                .showCancelButton(false)
                .show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first. The home screen is started only when the
        // screen came from a notification and no tenant home is running.
        super.onBackPressed();
        // Opened from a notification on a new task: back leads to the tenant home.
        if (getIntent().getBooleanExtra("fromNotification", false) && !TenantHomeActivity.isActivityRunning) {
            Intent intent = new Intent(this, TenantHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}

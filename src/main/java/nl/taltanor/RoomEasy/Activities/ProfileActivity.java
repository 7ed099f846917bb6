package nl.taltanor.RoomEasy.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.taltanor.RoomEasy.Fragments.CreditsFragment;
import nl.taltanor.RoomEasy.Fragments.DisMatchesFragment;
import nl.taltanor.RoomEasy.Fragments.PersonalDataFragment;
import nl.taltanor.RoomEasy.Fragments.SettingsFragment;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

/**
 * The user's profile: personal data, settings and, for a tenant, credits and dismatches, one page
 * at a time under a row of tabs. Started with isLandlord; showCredits opens the credits page and
 * showPremium the settings page with the premium block. Credits and premium are bought here.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener,
        SettingsFragment.OnSubscribeListener, CreditsFragment.PurchaseListener, BillingProcessor.IBillingHandler {

    // Read by the fragments this screen hosts.
    public static Context activityContext;
    public static FragmentManager fragmentManager;

    // premium plans, in the order of OnSubscribeListener.Type, and their length in days
    String premiumIdArray[] = {
            "premium_one_week",
            "premium_one_month",
            "premium_three_month",
    };
    Integer premiumDaysArray[] = {
            7, 30, 90
    };

    BillingProcessor bp;
    private List<Fragment> pages = new ArrayList<>();
    private List<TextView> tabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        activityContext = this;
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_profile);

        boolean isLandlord = getIntent().getBooleanExtra("isLandlord", false);

        PersonalDataFragment personalDataFragment = new PersonalDataFragment();
        personalDataFragment.isShownFromLandlord = isLandlord;
        addPage(R.id.tab_personal_data, personalDataFragment);

        SettingsFragment settingsFragment = SettingsFragment.newInstance(isLandlord, getIntent().getBooleanExtra("showPremium", false));
        settingsFragment.setOnSubscribeListener(this);
        addPage(R.id.tab_settings, settingsFragment);

        if (isLandlord) {
            findViewById(R.id.tab_credits).setVisibility(View.GONE);
            findViewById(R.id.tab_dismatches).setVisibility(View.GONE);
        } else {
            CreditsFragment creditsFragment = new CreditsFragment();
            creditsFragment.setPurchaseListener(this);
            addPage(R.id.tab_credits, creditsFragment);
            addPage(R.id.tab_dismatches, new DisMatchesFragment());
        }

        if (getIntent().getBooleanExtra("showCredits", false)) {
            showPage(2);
        } else if (getIntent().getBooleanExtra("showPremium", false)) {
            showPage(1);
        } else {
            showPage(0);
        }

        //adding Billing processor instance with the license key from strings.xml
        bp = new BillingProcessor(this, getString(R.string.license_key), this);
    }

    private void addPage(int tabId, Fragment page) {
        TextView tab = (TextView) findViewById(tabId);
        tab.setOnClickListener(this);
        tabs.add(tab);
        pages.add(page);
    }

    /**
     * Shows one page and hides the others. A page is added the first time it is shown and then
     * kept, so each page opened saves when the screen is left.
     */
    private void showPage(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            Fragment page = pages.get(i);
            if (i != index) {
                if (page.isAdded())
                    transaction.hide(page);
            } else if (page.isAdded()) {
                transaction.show(page);
            } else {
                transaction.add(R.id.profile_container, page);
            }
            tabs.get(i).setAlpha(i == index ? 1f : 0.6f);
        }
        transaction.commitNow();
    }

    @Override
    public void onClick(View v) {
        showPage(tabs.indexOf(v));
    }

    @Override
    public void onSubscribe(Type type) {
        bp.purchase(this, premiumIdArray[type.ordinal()]);
    }

    @Override
    public void onInitiatePurchase(int req) {
        bp.purchase(this, TenantMatchesActivity.productIdArray[req - 1]);
    }

    /**
     * Called by the billing processor when a product was purchased: a credits pack adds its
     * credits, a premium plan makes the user premium until the current expiry (or today) plus
     * the plan's days.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        WriteLog.Print("product id is ---- " + productId);
        ParseUser user = ParseUser.getCurrentUser();
        int pack = Arrays.asList(TenantMatchesActivity.productIdArray).indexOf(productId);
        if (pack >= 0) {
            int updatedCredits = user.getInt("credits") + TenantMatchesActivity.creditsArray[pack];
            user.put("credits", updatedCredits);
            CreditsFragment.updateCredits(updatedCredits);
        } else {
            Calendar expiry = Calendar.getInstance();
            Date expiryDate = user.getDate("expiryDate");
            if (user.getBoolean("isPremium") && expiryDate != null && expiryDate.after(expiry.getTime())) {
                expiry.setTime(expiryDate);
            }
            expiry.add(Calendar.DAY_OF_YEAR, premiumDaysArray[Arrays.asList(premiumIdArray).indexOf(productId)]);
            user.put("isPremium", true);
            user.put("expiryDate", expiry.getTime());
            Toast.makeText(this, R.string.purchase_successful, Toast.LENGTH_LONG).show();
        }
        user.saveEventually();
        bp.consumePurchase(productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        WriteLog.Print(" restored ");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        WriteLog.Print(errorCode + " billing error --- " + error);
    }

    @Override
    public void onBillingInitialized() {
        WriteLog.Print(" billing initialized");
    }

    /**
     * Passes activity results to the billing processor first, then on to the pages.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (bp != null)
            bp.release();
        super.onDestroy();
    }
}

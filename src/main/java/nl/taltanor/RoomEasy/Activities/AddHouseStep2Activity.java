/*
 * Second step of creating a house listing: it reads the house being built from the shared
 * RoomieApp.houseObject and lets the user set the price, currency, deposit, one-time and owners'
 * association costs, and whether utilities are included. onCreate resets the price to the minimum
 * and fills the form through setData. The utility switch writes to the object at once, while the
 * other fields are copied only when Next is pressed, after which ConfirmHouseActivity opens with
 * the isNewUser flag passed on. A text watcher works with the decimalCount field to cap the price
 * at two decimals, and onResume closes the screen once RoomieApp.shouldFinishEditHouseActivities
 * is set.
 */
package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.parse.ParseObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class AddHouseStep2Activity extends AppCompatActivity implements View.OnClickListener {
    private Button btnCancel, btnNext;
    private ParseObject houseObject;
    private EditText edtDepositCosts, edtOneTimeCost, edtOwnerAso, txtPrice;
    private SwitchCompat switchIncludeUtilities;
    private Spinner spinnerCurrency;
    /**
     * Maps each display entry of arr_currencies_entries to the value at the same index in
     * arr_currencies, so the stored value, not the shown text, goes into the house's currency
     * field.
     */
    private Map<String, String> curMap;
    /**
     * Starting price written into the house on every onCreate.
     */
    private int minimumPrice = 50;
    private boolean isNewUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        // A recreated instance closes itself without its form: after process death the shared
        // house is gone.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_add_house_step2);
        AppUtils.setupParent(findViewById(android.R.id.content), AddHouseStep2Activity.this);

        btnCancel = findViewById(R.id.btn_cancel);
        btnNext = findViewById(R.id.btn_next);
        edtDepositCosts = findViewById(R.id.deposit);
        edtOneTimeCost = findViewById(R.id.time_cost);
        edtOwnerAso = findViewById(R.id.owner_asso);
        txtPrice = findViewById(R.id.seekbar_value_per_month);
        switchIncludeUtilities = findViewById(R.id.switch_for_utility);
        spinnerCurrency = findViewById(R.id.spinner_currency);

        // The two arrays are paired by index. The entries array needs at least as many items as
        // the currencies array, or the loop below throws IndexOutOfBoundsException. A repeated
        // entry keeps the value of its last index.
        List<String> currencies = Arrays.asList(getResources().getStringArray(R.array.arr_currencies));
        List<String> currencyEntries = Arrays.asList(getResources().getStringArray(R.array.arr_currencies_entries));

        curMap = new HashMap<>();
        for (int x = 0; x < currencies.size(); x++) {
            curMap.put(currencyEntries.get(x), currencies.get(x));
        }

        btnNext.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        txtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Limit the price to two digits after the decimal point
                if (s.length() > 0) {
                    String numStr = txtPrice.getText().toString();

                    // Each edit installs this key listener again, replacing the previous one. On
                    // delete it lowers decimalCount and raises the length cap to 100 characters so
                    // typing can go on after a decimal is removed.
                    txtPrice.setOnKeyListener((v, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            decimalCount--;
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(100);
                            txtPrice.setFilters(filters);
                        }

                        return false;
                    });

                    // A trailing dot starts the count of decimals; count then reaches 2 after two
                    // decimal digits. For example, at "12.50" the field is capped at length 5.
                    // Without a dot there are no decimals to count.
                    if (numStr.charAt(s.length() - 1) == '.') {
                        decimalCount = 0;
                    } else if (numStr.indexOf('.') < 0) {
                        decimalCount = -1;
                    }

                    // Trace for "12.5": the dot sets the count to 0 and this step raises it to 1;
                    // the 5 leaves it at 1 until this step raises it to 2, so the next digit meets
                    // the cap branch.
                    if (decimalCount >= 0) {
                        if (decimalCount == 2) {
                            InputFilter[] filters = new InputFilter[1];
                            filters[0] = new InputFilter.LengthFilter(s.length());
                            txtPrice.setFilters(filters);
                        }
                        decimalCount++;
                    }
                }
            }
        });

        if (getIntent().getExtras() != null) {
            isNewUser = getIntent().getExtras().getBoolean("isNewUser");
        }


        // setData and the switch listener use houseObject directly, so RoomieApp.houseObject must
        // be set before this screen starts.
        houseObject = RoomieApp.houseObject;
        if (houseObject != null) {
            // getBoolean gives false for a missing key, so this writes an explicit false when the
            // field was never set and otherwise rewrites the same value.
            houseObject.put("includesUtilityCosts", houseObject.getBoolean("includesUtilityCosts"));
            // Any earlier price is replaced by minimumPrice here, so setData always shows 50.
            houseObject.put("price", minimumPrice);
            WriteLog.Print("price is " + houseObject.getInt("price"));
        }
        setData();

        switchIncludeUtilities.setOnCheckedChangeListener((compoundButton, isUtility) -> {
            houseObject.put("includesUtilityCosts", isUtility);
        });
        AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_CREATE_HOUSE_2);
    }

    /**
     * -1 while the price has no dot; otherwise one more than the number of digits typed after it.
     */
    private int decimalCount = -1;

    @Override
    protected void onResume() {
        super.onResume();
        WriteLog.Print("variable2 value " + RoomieApp.shouldFinishEditHouseActivities);

        // When the flag is set, this screen closes on return to it, whatever is in the form.
        if (RoomieApp.shouldFinishEditHouseActivities) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnCancel and btnNext use this listener, so the else branch handles Next.
        if (v == btnCancel)
            finish();
        else {
            houseObject.put("oneTimeCosts", AppUtils.getIntValue(edtOneTimeCost.getText().toString().trim()));

            houseObject.put("deposit", AppUtils.getIntValue(edtDepositCosts.getText().toString().trim()));

            houseObject.put("monthlyOwnersAssociationCosts", AppUtils.getIntValue(edtOwnerAso.getText().toString().trim()));

            houseObject.put("currency", curMap.get(spinnerCurrency.getSelectedItem().toString()));

            try {
                // Everything but digits and dots is removed first, so "€75.5" becomes 75.5. Text
                // such as "1.2.3", or text with no digits, is no price.
                houseObject.put("price", Float.parseFloat(txtPrice.getText().toString().replaceAll("[^\\d.]", "")));
            } catch (NumberFormatException e) {
                // On an invalid price nothing is written back to RoomieApp and no screen opens,
                // though the cost fields above are already on the object.
                Toast.makeText(this, R.string.enter_price, Toast.LENGTH_SHORT).show();
                return;
            }

            RoomieApp.houseObject = houseObject;
            startActivity(new Intent(this, ConfirmHouseActivity.class).putExtra("isNewUser", isNewUser));
        }
    }

    /**
     * Any exception from AppUtils.getPlainPrice is only printed, so the screen still opens with an
     * empty price.
     */
    private void setData() {
        switchIncludeUtilities.setChecked(houseObject.getBoolean("includesUtilityCosts"));
        try {
            if (houseObject.get("price") != null) {
                txtPrice.setText(AppUtils.getPlainPrice(houseObject.get("price")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

package nl.taltanor.RoomEasy.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.os.ConfigurationCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;

/**
 * Helpers shared by the screens: language, analytics, dialogs, formatting of prices and dates,
 * screen size, temp files for the camera and the menu access settings.
 */
public class AppUtils {

    private static final String ACCESS_TENANT_MENU = "accessTenantMenu";
    private static final String ACCESS_LANDLORD_MENU = "accessLandlordMenu";
    private static final String TEMP_IMAGE_NAME = "temp_image.jpg";

    // Filled by getScreenDimensions; 0 until then.
    private static int screenWidth;
    private static int screenHeight;

    // ---- language and analytics ----

    /**
     * Applies the language chosen in the app (RoomieApp's stored key, e.g. "nl") to the context's
     * resources and as the default Locale. Without a stored choice the device language stays.
     */
    public static void setLanguage(Context context) {
        String language = RoomieApp.getInstance().getAppLanguageKey();
        if (language == null || language.isEmpty()) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Records a screen view named after the screen (the Constants.ACTION_* names).
     */
    public static void sendAnalyticsAction(String screenName) {
        Tracker tracker = RoomieApp.getInstance().getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // ---- sizes and views ----

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Gives the view's background a border of the color, width in dp. A shape background keeps
     * its shape and fill; any other background becomes an oval filled with its color.
     */
    public static void setBorderColorAndWidth(View view, int color, float width, Context context) {
        Drawable background = view.getBackground();
        GradientDrawable shape;
        if (background instanceof GradientDrawable) {
            shape = (GradientDrawable) background.mutate();
        } else {
            shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            if (background instanceof ColorDrawable) {
                shape.setColor(((ColorDrawable) background).getColor());
            }
            view.setBackground(shape);
        }
        shape.setStroke(Math.round(convertDpToPixel(width, context)), color);
    }

    /**
     * Touching anywhere outside a text field hides the soft keyboard: every view in the tree but
     * the EditTexts gets a touch listener that hides it and lets the touch go on.
     */
    public static void setupParent(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(activity);
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupParent(group.getChildAt(i), activity);
            }
        }
    }

    private static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Reads the screen size in pixels; getScreenWidth and getScreenHeight return it afterwards.
     */
    public static void getScreenDimensions(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    // ---- dialogs ----

    public static void showWarningDialog(Context context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(context.getString(R.string.ok))
                .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                .show();
    }

    public static void showAlertDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // ---- values of Parse objects ----

    /**
     * The field's value, or "" when the object or the value is missing.
     */
    public static String getNonNullValue(ParseObject object, String key) {
        if (object == null || object.get(key) == null) {
            return "";
        }
        return object.get(key).toString();
    }

    /**
     * "firstName lastName" of a user; a missing part is left out.
     */
    public static String getFullName(ParseObject user) {
        return (getNonNullValue(user, "firstName") + " " + getNonNullValue(user, "lastName")).trim();
    }

    /**
     * A house price for display in the app's language with its currency (code as stored on the
     * house, EUR when missing), e.g. "€ 850" or "€ 850,50". The price may be a number or its
     * string form.
     */
    public static String getFormattedPrice(Object price, String currency, Context context) {
        double amount = Double.parseDouble(price.toString().trim());
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(Currency.getInstance(currency != null ? currency : "EUR"));
        int fractionDigits = amount == Math.rint(amount) ? 0 : 2;
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(amount);
    }

    /**
     * A price for the price field: no grouping, "." as decimal point and at most two decimals
     * (e.g. "850" or "850.5"), so Float.parseFloat reads it back.
     */
    public static String getPlainPrice(Object price) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(Double.parseDouble(price.toString().trim()));
    }

    /**
     * The number in a cost field; an empty or unreadable field counts as 0.
     */
    public static int getIntValue(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The loaded fields of the object as JSON, for the log; null for no object. Pointers become
     * their objectId.
     */
    public static JSONObject parseObjectToJson(ParseObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("objectId", object.getObjectId());
        for (String key : object.keySet()) {
            Object value = object.get(key);
            json.put(key, value instanceof ParseObject ? ((ParseObject) value).getObjectId() : JSONObject.wrap(value));
        }
        WriteLog.Print("json of " + object.getClassName() + ": " + json);
        return json;
    }

    // ---- dates ----

    /**
     * The date in the device's short date format for the app's language.
     */
    public static String convertDateDeviceFormat(Date date, Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    public static String convertDateIntoFormat(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String getCurrentDateTime(String format) {
        return convertDateIntoFormat(new Date(), format);
    }

    /**
     * Date and time of a chat message, e.g. "Mar 5, 2024, 14:30" as the device writes them.
     */
    public static String getFormattedDate(Context context, long timeInMillis) {
        return DateUtils.formatDateTime(context, timeInMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Midnight of the given day; month is zero-based as in Calendar and DatePicker.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * The month of the date as two digits ("01" to "12"), the same in every language, so the
     * stored value compares across language changes.
     */
    public static String getMonth(Date date) {
        return new SimpleDateFormat("MM", Locale.US).format(date);
    }

    /**
     * Age in whole years on today's date.
     */
    public static String getAgeUsingDate(Date birthday, Context context) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(age);
    }

    // ---- checks ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---- files ----

    /**
     * The file the camera writes a new photo to, in the app's cache.
     */
    public static File getTempFile(Context context) {
        return new File(context.getCacheDir(), TEMP_IMAGE_NAME);
    }

    public static Uri getTempFileUri(Context context) {
        return getTempFileUri(context, getTempFile(context));
    }

    /**
     * A content Uri for the file through the app's FileProvider, which other apps (the camera)
     * may write to.
     */
    public static Uri getTempFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    // ---- Facebook friends ----

    /**
     * Shows the Facebook friends the current user and the given user have in common: one picture
     * with first name per friend in friendsLayout. friendsLayout and the label (may be null) are
     * hidden when there are none, or when either user has no linked Facebook account.
     */
    public static void getFriendList(ParseUser user, final LinearLayout friendsLayout, final TextView label, final Context context) {
        friendsLayout.removeAllViews();
        showFriends(friendsLayout, label, false);

        AccessToken token = AccessToken.getCurrentAccessToken();
        if (user == null || token == null || user.getString("facebookId") == null) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("fields", "context.fields(mutual_friends)");
        new GraphRequest(token, "/" + user.getString("facebookId"), parameters, HttpMethod.GET, response -> {
            if (response.getError() != null || response.getJSONObject() == null) {
                WriteLog.Print("mutual friends not available: " + response.getError());
                return;
            }
            JSONObject userContext = response.getJSONObject().optJSONObject("context");
            JSONObject mutualFriends = userContext != null ? userContext.optJSONObject("mutual_friends") : null;
            JSONArray friends = mutualFriends != null ? mutualFriends.optJSONArray("data") : null;
            if (friends == null || friends.length() == 0) {
                return;
            }
            for (int i = 0; i < friends.length(); i++) {
                JSONObject friend = friends.optJSONObject(i);
                if (friend != null) {
                    friendsLayout.addView(friendView(context, friend));
                }
            }
            showFriends(friendsLayout, label, true);
        }).executeAsync();
    }

    private static void showFriends(LinearLayout friendsLayout, TextView label, boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        friendsLayout.setVisibility(visibility);
        if (label != null) {
            label.setVisibility(visibility);
        }
    }

    private static View friendView(Context context, JSONObject friend) {
        int imageSize = MeasureUtil.dpToPx(context, 50);
        int margin = MeasureUtil.dpToPx(context, 5);

        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(margin, margin, margin, margin);
        item.setLayoutParams(itemParams);

        ImageView picture = new ImageView(context);
        picture.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        String id = friend.optString("id");
        if (!id.isEmpty()) {
            Picasso.with(context).load(context.getString(R.string.facebook_graph_url) + id + "/picture?type=normal")
                    .resize(imageSize, imageSize).centerCrop().transform(new CircleTransform()).into(picture);
        }
        item.addView(picture);

        TextView name = new TextView(context);
        String fullName = friend.optString("name");
        name.setText(fullName.contains(" ") ? fullName.substring(0, fullName.indexOf(' ')) : fullName);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        item.addView(name);
        return item;
    }

    // ---- log-out ----

    /**
     * The one log-out (profile and homes): once Parse has logged out, the stored home page, the
     * login flag and the Facebook session are cleared, Splash opens and the screen closes. A
     * screen destroyed meanwhile is left alone.
     */
    public static void logOut(final Activity activity) {
        ParseUser.logOutInBackground(e -> {
            if (!activity.isDestroyed()) {
                RoomieApp.getInstance().setHomePage(null);
                RoomieApp.editor.putBoolean("isLoggedIn", false);
                RoomieApp.editor.commit();
                LoginManager.getInstance().logOut();
                activity.startActivity(new Intent(activity, SplashActivity.class));
                activity.finish();
            }
        });
    }

    // ---- menu access (Settings) ----

    /**
     * Whether a landlord may switch to the tenant menu; Settings' switch writes it.
     */
    public static void setTenantMenuAccess(boolean access) {
        RoomieApp.editor.putBoolean(ACCESS_TENANT_MENU, access);
        RoomieApp.editor.commit();
    }

    public static boolean isTenantMenuAccessible() {
        return RoomieApp.preferences.getBoolean(ACCESS_TENANT_MENU, true);
    }

    /**
     * Whether a tenant may switch to the landlord menu.
     */
    public static void setLandlordMenuAccess(boolean access) {
        RoomieApp.editor.putBoolean(ACCESS_LANDLORD_MENU, access);
        RoomieApp.editor.commit();
    }

    public static boolean isLandlordMenuAccessible() {
        return RoomieApp.preferences.getBoolean(ACCESS_LANDLORD_MENU, true);
    }
}

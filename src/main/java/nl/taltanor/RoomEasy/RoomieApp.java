/*
 * Application class that, in onCreate, starts the Parse backend client, the Facebook SDK,
 * analytics, the icon font and a Picasso instance backed by an OkHttp disk cache, and opens the
 * preferences file whose SharedPreferences and editor live in static fields. Push payloads reach
 * updateMyActivity as JSON. It picks a branch by the first key present, fetches Chat or Match
 * objects in the background where needed, and ends in one of three builders that post a system
 * notification with id 0 after a one-second delay. Static flags and listeners set by the chat
 * screens decide whether a chat push goes to an open screen or becomes a system notification. The
 * editor and notificationManager are assigned only in onCreate, so push handling needs the
 * application to have been created first.
 */
package nl.taltanor.RoomEasy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateFormat;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.taltanor.RoomEasy.Activities.ChatDetailActivity;
import nl.taltanor.RoomEasy.Activities.LandlordFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.LandlordFindYourRoomieNotificationActivity;
import nl.taltanor.RoomEasy.Activities.SplashActivity;
import nl.taltanor.RoomEasy.Activities.TenantFindYourRoomieActivity;
import nl.taltanor.RoomEasy.Activities.TenantMatchesActivity;
import nl.taltanor.RoomEasy.Utils.WriteLog;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state here is static, which lets the static push handlers below read and write it without
 * an instance.
 */
public class RoomieApp extends MultiDexApplication {
    /**
     * Read by both chat push handlers. When true and the push is for the chat held in
     * ChatDetailActivity.aboutChat, the chat goes to chatListener and no system notification is
     * built.
     */
    public static boolean isChatOpened;
    /**
     * When true, a chat push that is not for the open chat also calls
     * chatOverviewListener.onChatReceived() without a null check, so the listener must be set
     * whenever this flag is true.
     */
    public static boolean isChatOverviewOpened;
    public static boolean isLandlord;
    public static boolean isNewLandlord;
    public static boolean hasUserLoggedOut;
    public static chatMsgReceived chatListener;
    public static ChatOverviewListener chatOverviewListener;
    public static ArrayList<File> houseImages;
    /**
     * Of these shared objects, this class only writes matchObject, which is set when a match push
     * resolves its Match.
     */
    public static ParseObject houseObject, matchObject, landlordMatchObject, landlordChatObject;
    public static ParseGeoPoint parseGeoPoint;
    /**
     * Assigned in onCreate and used by showNotification, showGenericNotification and
     * createNotificationChannel; it is null until onCreate has run.
     */
    public static NotificationManager notificationManager;
    /**
     * Falls back to the no-profile drawable the first time a notification is built, and is
     * replaced by getUserImage when a profile image load succeeds.
     */
    static Bitmap bitmap;
    /**
     * Localized pattern of the device's short date format, computed once in onCreate.
     */
    public static String pattern;
    public static boolean shouldFinishEditHouseActivities,shouldFinishAllChatActivities;

    private static RoomieApp instance;

    //for facebook login,for calling facebook methods in login activity
    public SplashActivity facebookListener;

    public ChatOverviewListener getChatOverviewListener() {
        return chatOverviewListener;
    }

    /**
     * Writes the static field, so there is one listener for the whole app and each call replaces
     * the previous one.
     */
    public void setChatOverviewListener(ChatOverviewListener chatOverviewListener) {
        RoomieApp.chatOverviewListener = chatOverviewListener;
    }

    public chatMsgReceived getChatListener() {
        return chatListener;
    }

    /**
     * Same static sharing as the overview listener: the last registered chat screen receives the
     * pushes.
     */
    public void setChatListener(chatMsgReceived msgReceived) {
        chatListener = msgReceived;
    }

    //init class instance
    public static RoomieApp getInstance() {
        // Returns the object stored by onCreate. Only when none is stored yet does it construct
        // one with new, which does not run onCreate, so the static preferences, editor and
        // notificationManager stay unset until the framework-created instance runs onCreate.
        if (instance == null) {
            instance = new RoomieApp();
        }
        return instance;
    }


    /**
     * Created lazily by getDefaultTracker and reused afterwards; onCreate creates it at startup.
     */
    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized, so concurrent first calls create a single tracker from the
        // R.xml.app_tracker configuration.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            mTracker = analytics.newTracker(R.xml.app_tracker);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so getInstance returns the framework-created application rather than
        // building its own.
        instance = this;
        MultiDex.install(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The preferences must be opened before the editor on the next line is taken from them,
        // and both must exist before any push handler or home-page accessor runs.
        preferences = getSharedPreferences(PREF_FILE, MODE_PRIVATE);

        editor = preferences.edit();

        //Parse initialization
        Parse.initialize(new Parse.Configuration.Builder(this)
                        .applicationId(getString(R.string.back4app_app_id))
                        .clientKey(getString(R.string.back4app_client_key))
                        .server(getString(R.string.back4app_server_url))
                        .build()
        );

        // Facebook handling.
        ParseFacebookUtils.initialize(this);

        // Default ACL: everyone may read, nobody but the owner may write.
        ParseACL defaultACL = new ParseACL();
        defaultACL.setPublicReadAccess(true);
        defaultACL.setPublicWriteAccess(false);
        // Passing true makes the current user get read and write access on each new object as
        // well, on top of the public read access set above.
        ParseACL.setDefaultACL(defaultACL, true);

        ParseAnalytics.trackAppOpenedInBackground(null);
        // Saves this device's installation record to the server in the background; the Parse
        // client must already be initialized above for this call and the analytics call before it.
        ParseInstallation.getCurrentInstallation().saveInBackground();

        //init icon font
        Iconify.with(new FontAwesomeModule());

        // Kept in a static field so the static notification builders can post without a context
        // lookup.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The cast assumes the platform returns a SimpleDateFormat, which is what
        // toLocalizedPattern needs.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateFormat(this.getApplicationContext());
        //Get the DateFormat pattern
        pattern = dateFormat.toLocalizedPattern();

        // Must run before any Picasso.with call in the process, because setSingletonInstance
        // refuses to replace a singleton that already exists.
        setupPicasso();

        //init app
        mTracker = getDefaultTracker();
        // Sends one screen view named by Constants.ACTION_STARTUP on each process start.
        mTracker.setScreenName(Constants.ACTION_STARTUP);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);

        //for debugging
        Parse.setLogLevel(Parse.LOG_LEVEL_DEBUG);

    }

    /**
     * commit writes synchronously on the calling thread, so a read right after sees the new value.
     */
    public void setHomePage(String homePage) {
        editor.putString(HOMEPAGE_KEY, homePage);
        editor.commit();
    }

    public String getHomePage() {
        // Returns null until setHomePage has been called at least once.
        return preferences.getString(HOMEPAGE_KEY, null);
    }

    public void setAppLanguageKey(String language) {
        editor.putString(APP_LANGUAGE_KEY, language);
        editor.commit();
    }

    public String getAppLanguageKey() {
        // Returns null until setAppLanguageKey has been called at least once.
        return preferences.getString(APP_LANGUAGE_KEY, null);
    }

    /**
     * Implemented by the chat screen registered through setChatListener. The push handlers pass
     * the fetched Chat and always 0 for from.
     */
    public interface chatMsgReceived {
        void onChatReceivedFromTenant(ParseObject about, int from);

        void onChatReceivedFromLandlord(ParseObject about, int from);
    }

    /**
     * Callback for a chat list screen, invoked when a chat push arrives while isChatOverviewOpened
     * is true and the chat is not the one open in detail.
     */
    public interface ChatOverviewListener {
        void onChatReceived();
    }


    /**
     * Entry point for an incoming push payload. Branches are tested in order ct, cl, lm, tm, t,
     * then a fallback, so a payload holding both "ct" and "t" is handled only as a chat push. Each
     * branch either shows a notification or starts background fetches that show one later.
     */
    public static void updateMyActivity(Context context, JSONObject jObj) {

        // cal get user api
        try {
            // The refresh runs in the background, so the push preference flags read below come
            // from the locally cached user. With nobody logged in, getCurrentUser() returns null
            // and the exception is caught here.
            ParseUser.getCurrentUser().fetchInBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WriteLog.Print("push recieved " + jObj);
        // notification for tenant
        if (jObj.has("ct")) {
            // The value under "ct" is used as a Chat object id by prepareTenantNotification; "cl"
            // below is used the same way by prepareLandlordNotification, and "lm" as a Match
            // object id.
            prepareTenantNotification(jObj, context);
        }
        // notification for landlord
        else if (jObj.has("cl")) {
            prepareLandlordNotification(jObj, context);
        }
        // Notification for tenants after landlord has Had a match and accepted
        // match
        else if (jObj.has("lm")) {
            prepareForTenantMatchNotification(jObj, context);
        }
        // Notification for landlord after tenant has Had a match and accepted
        // match
        else if (jObj.has("tm")) {
            //Show notification for landlord showing new landlord for him to accept or deny
            Intent iCall = new Intent(context, LandlordFindYourRoomieNotificationActivity.class);
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
            // clears the existing task, so a tap opens the match screen on its own.
            iCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                iCall.putExtra("matchId", jObj.getString("tm"));
                // Reset for each such push; if the payload has no "tm", the JSONException skips
                // both the extra and this reset.
                editor.putBoolean("actionDone", false);
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String title, body;

            //Landlord parrameters
            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("pushOnNewMatch")) {
                // Reached only when pushOnNewMatch is true, so a user without that field gets no
                // notification. This differs from pushOnNewProfiles and pushOnNewHouses below,
                // whose absence counts as enabled. Title and body are both the alert string, and a
                // missing alert skips the notification.
                try {
                    title = jObj.getString("alert");
                    body = jObj.getString("alert");
                    showNotification(context, title, body, iCall);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Notification when new landlord or new houses has been added
        else if (jObj.has("t")) {
            try {
                //New tenant profile(s) added for landlord

                if (jObj.getString("t").equals("ta")) {
                    // Branch for t equal to "ta", opening the landlord's profile list. Any other
                    // value of "t" except "ha" shows nothing.
                    Intent iCall = new Intent(context, LandlordFindYourRoomieActivity.class);
                    iCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    iCall.putExtra("fromNotification", true);


                    //should remove this variable,because this mean that the tenant has done with either viewing his matches.so notification variables not longer should be able to be used
                    editor.putBoolean("actionDone", false);
                    editor.commit();


                    String title, body;


                    if (ParseUser.getCurrentUser() != null) {
                        try {
                            // Requires alert to be an object whose loc-args array holds the count
                            // first; otherwise the exception is caught below and nothing is shown.
                            int profileCount = jObj.getJSONObject("alert").getJSONArray("loc-args").getInt(0);

                            // A count of exactly 1 uses the singular strings. For loc-args [3],
                            // the plural title format receives 3 and the plural subtitle is used.
                            if (profileCount == 1) {
                                title = context.getString(R.string.profile_added_to_your_city_title);
                                body = context.getString(R.string.profile_added_to_your_city_sub);
                            } else {
                                title = String.format(context.getString(R.string.profiles_added_to_your_city_title), profileCount);
                                body = context.getString(R.string.profiles_added_to_your_city_sub);
                            }


                            //Landlord parrameters
                            if (ParseUser.getCurrentUser() != null && (!ParseUser.getCurrentUser().has("pushOnNewProfiles") || ParseUser.getCurrentUser().getBoolean("pushOnNewProfiles"))) {
                                // Like the check below, this shows the notification when
                                // pushOnNewProfiles is missing or true, and suppresses it only
                                // when the field is explicitly false.
                                showNotification(context, title, body, iCall);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                //New house(s) added for tenant
                else if (jObj.getString("t").equals("ha")) {
                    // Branch for t equal to "ha", opening the tenant's house list with fixed title
                    // and body strings.
                    Intent iCall = new Intent(context, TenantFindYourRoomieActivity.class);
                    iCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    iCall.putExtra("fromNotification", true);


                    //should remove this variable,because this mean that the tenant has done with either viewing his matches.so notification variables not longer should be able to be used
                    editor.putBoolean("actionDone", false);
                    editor.commit();


                    String title, body;


                    if (ParseUser.getCurrentUser() != null) {
                        title = context.getString(R.string.new_house_added_to_your_city_title);
                        body = context.getString(R.string.new_house_added_to_your_city_sub);

                        //Landlord parrameters
                        if (ParseUser.getCurrentUser() != null && (!ParseUser.getCurrentUser().has("pushOnNewHouses") || ParseUser.getCurrentUser().getBoolean("pushOnNewHouses"))) {
                            showNotification(context, title, body, iCall);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //This should not happen,but if it happens then just show a generick notification on homepage
        else {
            try {
                // Fallback for payloads with none of the known keys. Both title and body come from
                // "alert", and a payload without it shows nothing.
                Intent iCall = new Intent(context, SplashActivity.class);
                showGenericNotification(context, jObj.getString("alert"), jObj.getString("alert"), iCall);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Loads the Match named by "lm" and shows a match notification that opens
     * TenantMatchesActivity.
     */
    private static void prepareForTenantMatchNotification(final JSONObject jobj, final Context context) {
        // The include calls make the server return the tenant, landlord, house and chat pointers
        // filled in with the Match in one request, so later screens can read them without further
        // fetches.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Match");
        query.include("tenant");
        query.include("landlord");
        query.include("house");
        query.include("chat");
        String matchId = "";
        try {
            matchId = jobj.getString("lm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        query.getInBackground(matchId, new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject match, ParseException e) {
                // On any query error the match is null and nothing happens.
                if (match != null) {
                    Intent i = new Intent(context, TenantMatchesActivity.class);
                    i.putExtra("fromNotification", true);


                    //this one makes sure that when i come from push notification,
                    //the confetti still shows, because the pushnotification goes
                    //directly to Tenantmatchesactivity
                    editor.putBoolean("showed", false).commit();

                    // Published in the static field before the notification is shown.
                    matchObject = match;
                    String name = "";
                    // The landlord's first name becomes the notification title; without a landlord
                    // or a first name the title stays an empty string.
                    if (match.getParseUser("landlord") != null)
                        if (match.getParseUser("landlord").get("firstName") != null)
                            name = match.getParseUser("landlord").getString("firstName");
                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("pushOnNewMatch")) {
                        //Landlord parrameters

                        getUserImage(match.getParseUser("landlord"), context);
                        try {
                            showNotification(context, name, jobj.getString("alert"), i);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                }
            }
        });
    }

    /**
     * Handles a chat push that opens the chat from the tenant side: the title is the landlord's
     * first name and ChatDetailActivity.shownFromLandlord is set to false.
     */
    private static void prepareLandlordNotification(JSONObject jobj, final Context context) {
        try {
            // createWithoutData builds a pointer from the id alone. The fetch fills it in only if
            // its data is not already present locally.
            ParseObject chat = ParseObject.createWithoutData("Chat", jobj.getString("cl"));
            // The surrounding try only covers the synchronous calls here. Exceptions thrown later
            // inside the fetch callbacks are not caught by it.
            chat.fetchIfNeededInBackground((fetchedChat, e) -> {
                if (fetchedChat != null) {
                    WriteLog.Print(" landlord about object id " + fetchedChat.getObjectId());
                    WriteLog.Print("landlord object id " + fetchedChat.getParseUser("landlord").getObjectId());
                    WriteLog.Print("tenantt object id " + fetchedChat.getParseUser("tenant").getObjectId());
                    if (e == null) {

                        WriteLog.Print("ischatopen " + isChatOpened);
                        // If the open screen shows this same chat (ids compared ignoring case),
                        // the listener gets it and no system notification is built; a missing
                        // aboutChat counts as a different chat.
                        if (isChatOpened) {
                            // A chat screen whose aboutChat was lost with the process counts
                            // as another chat.
                            if (ChatDetailActivity.aboutChat != null && ChatDetailActivity.aboutChat.getObjectId().equalsIgnoreCase(fetchedChat.getObjectId())) {
                                if (chatListener != null) {
                                    chatListener.onChatReceivedFromLandlord(fetchedChat, 0);
                                }

                            } else {
                                // The tenant refresh is not awaited. The notification waits only
                                // on the landlord fetch, whose first name becomes its title.
                                fetchedChat.getParseUser("tenant").fetchInBackground();
                                fetchedChat.getParseUser("landlord").fetchIfNeededInBackground((landlord, landlordError) -> {
                                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("pushOnNewChat")) {
                                        //Landlord parrameters
                                        getUserImage(fetchedChat.getParseUser("landlord"), context);
                                        showLandlordNotification(context, fetchedChat, jobj);

                                    }
                                });


                                WriteLog.Print("open new chat page for landlord");

                            }

                        } else {
                            // Chat not open: the overview list is notified first, then the same
                            // fetch-and-notify path as above runs.
                            if (isChatOverviewOpened) {
                                chatOverviewListener.onChatReceived();
                            }
                            //get the user information in chat object
                            fetchedChat.getParseUser("tenant").fetchInBackground();
                            fetchedChat.getParseUser("landlord").fetchIfNeededInBackground((landlord, landlordError) -> {
                                if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("pushOnNewChat")) {
                                    //Landlord parrameters
                                    getUserImage(fetchedChat.getParseUser("landlord"), context);
                                    showLandlordNotification(context, fetchedChat, jobj);
                                }
                            });

                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of prepareLandlordNotification with the roles swapped. The tenant is fetched before
     * notifying, the landlord refresh is not awaited, the listener gets onChatReceivedFromTenant,
     * and the chat screen is flagged as shown from the landlord side.
     */
    private static void prepareTenantNotification(JSONObject jobj, final Context context) {
        try {
            ParseObject chat = ParseObject.createWithoutData("Chat", jobj.getString("ct"));
            chat.fetchIfNeededInBackground((fetchedChat, e) -> {
                if (fetchedChat != null) {
                    WriteLog.Print("tenant about object id " + fetchedChat.getObjectId());
                    WriteLog.Print("landlord object id " + fetchedChat.getParseUser("landlord").getObjectId());
                    WriteLog.Print("tenantt object id " + fetchedChat.getParseUser("tenant").getObjectId());
                    if (e == null) {
                        if (isChatOpened) {
                            if (ChatDetailActivity.aboutChat != null && ChatDetailActivity.aboutChat.getObjectId().equalsIgnoreCase(fetchedChat.getObjectId())) {
                                if (chatListener != null) {
                                    chatListener.onChatReceivedFromTenant(fetchedChat, 0);
                                }

                            } else {
                                WriteLog.Print("open new chat page");
                                fetchedChat.getParseUser("landlord").fetchInBackground();
                                fetchedChat.getParseUser("tenant").fetchIfNeededInBackground((tenant, tenantError) -> {
                                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("pushOnNewChat")) {
                                        //Tenant parrameters
                                        getUserImage(fetchedChat.getParseUser("tenant"), context);
                                        showTenantNotification(context, fetchedChat, jobj);

                                    }
                                });


                            }

                        } else {
                            if (isChatOverviewOpened) {
                                chatOverviewListener.onChatReceived();
                            }
                            //get the user information in chat object
                            fetchedChat.getParseUser("landlord").fetchInBackground();
                            fetchedChat.getParseUser("tenant").fetchIfNeededInBackground((tenant, tenantError) -> {
                                if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("pushOnNewChat")) {
                                    //Tenant parrameters
                                    getUserImage(fetchedChat.getParseUser("tenant"), context);
                                    showTenantNotification(context, fetchedChat, jobj);

                                }
                            });

                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the notification for match, profile and house pushes. Each post uses id 0, so it
     * replaces any notification this class showed earlier.
     */
    private static void showNotification(Context context, String title, String body, Intent i) {


        PendingIntent pIntent;
        NotificationCompat.Builder notificationBuilder;

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the pending intent of the previous
        // notification. FLAG_ONE_SHOT lets the new one fire only once.
        pIntent =
                PendingIntent.getActivity(
                        context, 0, i,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        // Decoded once and then kept in the static field for later calls.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noprofileimage);
        }

        // From Android O a notification needs a channel, so the channel is created and its id
        // passed to the builder; older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = createNotificationChannel();
            notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setTicker(title)
                    .setSmallIcon(R.drawable.notif_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pIntent)
                    .setColor(ResourcesCompat.getColor(context.getResources(), R.color.app_headerTitleColor, null))
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(false);


            final Notification notification = notificationBuilder.build();
            // Set on the built notification after setAutoCancel(false), so this flag wins and the
            // notification is removed when tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;


            // new Handler() binds to the calling thread's Looper, so these builders must run on a
            // thread that has one, such as the main thread. The post happens one second (1000 ms)
            // later.
            new Handler().postDelayed(() -> notificationManager.notify(0, notification), 1000);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context)
                    .setTicker(title)
                    .setSmallIcon(R.drawable.notif_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pIntent)
                    .setColor(ResourcesCompat.getColor(context.getResources(), R.color.app_headerTitleColor, null))
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(false);
            final Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;


            new Handler().postDelayed(() -> notificationManager.notify(0, notification), 1000);
        }


    }

    /**
     * Same notification as showNotification, used by the fallback branch of updateMyActivity.
     */
    private static void showGenericNotification(Context context, String title, String body, Intent i) {


        PendingIntent pIntent;
        NotificationCompat.Builder notificationBuilder;

        // FLAG_UPDATE_CURRENT keeps any existing pending intent with request code 0 and replaces
        // its extras with those of this intent.
        pIntent =
                PendingIntent.getActivity(
                        context, 0, i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noprofileimage);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = createNotificationChannel();
            notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setTicker(title)
                    .setSmallIcon(R.drawable.notif_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pIntent)
                    .setColor(ResourcesCompat.getColor(context.getResources(), R.color.app_headerTitleColor, null))
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(false);


            final Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;


            new Handler().postDelayed(() -> notificationManager.notify(0, notification), 1000);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context)
                    .setTicker(title)
                    .setSmallIcon(R.drawable.notif_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pIntent)
                    .setColor(ResourcesCompat.getColor(context.getResources(), R.color.app_headerTitleColor, null))
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(false);
            final Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;


            new Handler().postDelayed(() -> notificationManager.notify(0, notification), 1000);
        }


    }

    /**
     * Builds the chat notification. Unlike the two builders above, it sets no ticker and looks up
     * the NotificationManager from the given context.
     */
    private static void pushNotificationWithClickAction(Context context, String title, String body, Intent i) {

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noprofileimage);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = createNotificationChannel();
            Notification notification;
            PendingIntent pIntent;

            pIntent =
                    PendingIntent.getActivity(context, 0, i, 0);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.notif_icon)
                    .setColor(ResourcesCompat.getColor(context.getResources(), R.color.app_headerTitleColor, null))
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pIntent);


            notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;


            // A local lookup that shadows the static field, so this path does not depend on
            // onCreate having set notificationManager.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            new Handler().postDelayed(() -> notificationManager.notify(0, notification), 1000);
        } else {
            Notification notification;
            PendingIntent pIntent;

            pIntent =
                    PendingIntent.getActivity(context, 0, i, 0);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.notif_icon)
                    .setColor(ResourcesCompat.getColor(context.getResources(), R.color.app_headerTitleColor, null))
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pIntent);


            notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            new Handler().postDelayed(() -> notificationManager.notify(0, notification), 1000);
        }
    }

    /**
     * Called before every notification on Android O and later. Creating a channel with an id that
     * already exists does not change its importance or sound, so edits to these settings do not
     * reach devices where the channel was already created.
     */
    private static String createNotificationChannel() {
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String channelId = "RoomEasy_255";
        String channelName = "RoomEasy_Channel";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setShowBadge(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // With no channel sound, DEFAULT_SOUND set on the builders has no effect from Android O
        // on, because the channel's settings take precedence.
        notificationChannel.setSound(null, null);

        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;

    }

    /**
     * The chat intent carries no extras. ChatDetailActivity reads the static fields set here, so
     * each chat notification overwrites what the screen will show when opened.
     */
    private static void showLandlordNotification(Context context, ParseObject chat, JSONObject jobj) {
        WriteLog.Print("show landlord notif " + chat.getParseUser("landlord").getString("firstName"));
        Intent i = new Intent(context, ChatDetailActivity.class);
        ChatDetailActivity.aboutChat = chat;
        ChatDetailActivity.shownFromLandlord = false;
        ChatDetailActivity.userChattingWith = chat.getParseUser("landlord");
        // An empty title is used when the landlord has no first name or reading it fails.
        String title = "";
        try {
            if (chat.getParseUser("landlord").getString("firstName") != null)
                title = chat.getParseUser("landlord").getString("firstName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pushNotificationWithClickAction(context, title, jobj.getString("alert"), i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void showTenantNotification(Context context, ParseObject chat, JSONObject jobj) {
        WriteLog.Print("show tenant notif " + chat.getParseUser("tenant").getString("firstName"));
        Intent i = new Intent(context, ChatDetailActivity.class);
        ChatDetailActivity.aboutChat = chat;
        // True here, false in showLandlordNotification. The other party is the tenant, whose first
        // name becomes the title.
        ChatDetailActivity.shownFromLandlord = true;
        ChatDetailActivity.userChattingWith = chat.getParseUser("tenant");
        String title = "";
        try {
            if (chat.getParseUser("tenant").getString("firstName") != null) {
                title = chat.getParseUser("tenant").getString("firstName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            pushNotificationWithClickAction(context, title, jobj.getString("alert"), i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts an asynchronous load of the user's profileImage0 file; the callers build their
     * notification without waiting for it.
     */
    private static void getUserImage(ParseUser user, final Context context) {
        //get the user's profile image
        //show it in notification

        try {
            if (user.get("profileImage0") != null) {
                ParseFile file = user.getParseFile("profileImage0");
                // A fresh ImageView not attached to any layout serves as Picasso's target. On
                // success its drawing cache is copied into the shared bitmap, and errors are
                // ignored.
                final ImageView image = new ImageView(context);
                if (file != null) {
                    Picasso.with(context).load(file.getUrl()).fit().centerCrop().into(image,
                            new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    bitmap = image.getDrawingCache();
                                }


                                @Override
                                public void onError() {

                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns a color resource id, not a color value: app_linkColor from Lollipop on,
     * colorTransparent before.
     */
    private static int getNotificationBgColor() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.color.app_linkColor : R.color.colorTransparent;
    }

    /**
     * Builds the Picasso instance that every Picasso.with(context) call in the process returns,
     * including getUserImage.
     */
    private void setupPicasso() {
        // Private app directory used for OkHttp's response cache. Images whose HTTP headers allow
        // caching are served from there instead of the network.
        File httpCacheDirectory = getDir("fooo", MODE_PRIVATE);
        // 100 * 1000000 = 100,000,000 bytes of disk cache. The memory cache below takes Picasso's
        // share of the app's heap.
        long cacheSize = 100 * 1000000; // 100 MB
        Cache cache = new Cache(httpCacheDirectory, cacheSize);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .build();

        // Builder
        Picasso picasso = new Picasso.Builder(this)
                .memoryCache(new com.squareup.picasso.LruCache(this))
                .downloader(new OkHttp3Downloader(okHttpClient))
                .build();

// Additional settings
        picasso.setIndicatorsEnabled(false);

// Set it as the global singleton for Picasso
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (Exception e) {
            // The singleton cannot be set, it is probably in use already.
            e.printStackTrace();
        }
    }

    /**
     * Opened and assigned in onCreate. A single shared editor is used by the accessors and the
     * push handlers, which commit synchronously.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    /**
     * Name of the private preferences file opened in onCreate.
     */
    private static String PREF_FILE = "roomie_prefs";

    /**
     * These key and value constants are public. Only HOMEPAGE_KEY and APP_LANGUAGE_KEY are read in
     * this class, by the home-page and language accessors.
     */
    public static final String ITWTS = "isTenantWalkthroughShown";
    public static final String ILWTS = "isLandlordWalkthroughShown";
    public static final String HOMEPAGE_KEY = "homepage";
    public static final String LANDLORD_HOME = "landlordHomePage";
    public static final String TENANT_HOME = "tenantHomePage";
    public static final String APP_LANGUAGE_KEY = "appLanguage";

}

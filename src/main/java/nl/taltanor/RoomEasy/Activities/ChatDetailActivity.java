/*
 * Chat screen for one conversation, driven by static fields that are read in onCreate: aboutChat
 * holds the chat, userChattingWith the other person, and shownFromLandlord the side the current
 * user takes. On each resume, and whenever the app's chat listener reports a new message,
 * retrieveChatMessages loads the chat's stored messages, turns them into ChatObject rows with date
 * headers decided by getFormattedDateOnly, and replaces the list shown by ChatAdapter. Sending
 * saves a ChatMessages object whose sender, recipient and access rights follow shownFromLandlord,
 * shows a local copy at once, and after the save reloads the list and asks a cloud function to
 * push the text to the recipient. onStop clears the viewing side's unread counter, and back
 * navigation flags all chat screens to close.
 */
package nl.taltanor.RoomEasy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.taltanor.RoomEasy.Adapters.ChatAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.Models.ChatObject;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class ChatDetailActivity extends AppCompatActivity implements View.OnClickListener, RoomieApp.chatMsgReceived {
    private Button btnSend;
    private EditText edtSendMsg;
    private String senderId = "";
    private ParseObject chatMessage;
    private ProgressDialog progressDialog;
    private ArrayList<ParseUser> userList = new ArrayList<ParseUser>();
    /**
     * Used only for the title and a log line. Being static, it keeps the last assigned user until
     * it is replaced.
     */
    public static ParseUser userChattingWith;
    /**
     * Its tenant and landlord pointers supply sender and recipient, isClosed hides the input row,
     * and its unread counters are reset in onStop.
     */
    public static ParseObject aboutChat;
    private ListView listView;
    private ChatAdapter adapter;
    private ArrayList<ChatObject> chatList = new ArrayList<ChatObject>();
    private ArrayList<ParseObject> parseObjects;
    private boolean isPushSent;
    /**
     * True when the current user takes the landlord side: messages go from landlord to tenant, the
     * landlord unread counter is cleared and the landlord push function is called.
     */
    public static boolean shownFromLandlord;
    /**
     * Profile image URLs keyed by user objectId, filled from the chat's tenant and landlord in
     * onCreate.
     */
    public static HashMap<String, String> avatarImgs = new HashMap<String, String>();
    /**
     * Time of the last message sent from this instance. It stays 0 until the first send, which
     * therefore always gets a date header.
     */
    private long lastSentMsgTime;
    public static HashMap<String, ParseObject> sentChatObjList = new HashMap<>();
    private HashMap<String, ChatObject> mapObjects = new HashMap<>();
    private ArrayList<Integer> headerPositions = new ArrayList<>();
    private RelativeLayout layoutSendMessage;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        // finish() only marks the activity to close; the rest of onCreate still runs on this pass.
        if (savedInstanceState != null){
            finish();
        }
        setContentView(R.layout.activity_chat_detail);

        layoutSendMessage = findViewById(R.id.send_layout);
        listView = findViewById(R.id.listview);
        btnSend = findViewById(R.id.sendbtn);
        btnSend.setOnClickListener(this);
        edtSendMsg = findViewById(R.id.msg_field);
        txtTitle = findViewById(R.id.header_title);
        setup();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        // A closed chat hides the input row, so no message can be sent from here.
        if (aboutChat != null && aboutChat.getBoolean("isClosed")){
            layoutSendMessage.setVisibility(View.GONE);
        }

        ((RoomieApp) getApplication()).setChatListener(this);

        if(userChattingWith != null) {
            txtTitle.setText(AppUtils.getFullName(userChattingWith));
        }

        // Avatars come from the user pointers already on aboutChat; no query is made.
        if(aboutChat != null) {
            getProfileImagesOfUsers();
        }

        AppUtils.sendAnalyticsAction(Constants.ACTION_CHAT_DETAIL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending notifications are cleared while the chat is in front, and isChatOpened stays
        // true until onPause.
        if (RoomieApp.notificationManager != null) {
            RoomieApp.notificationManager.cancelAll();
        }
        WriteLog.Print("on resume..chat detail");
        RoomieApp.isChatOpened = true;

        if (RoomieApp.shouldFinishAllChatActivities){
            finish();
        }

        // Messages load again on every resume, with the loader, so the list picks up anything sent
        // while the screen was hidden.
        retrieveChatMessages(true);

    }

    private void setup() {
        senderId = ParseUser.getCurrentUser().getObjectId();
    }


    /**
     * Does nothing without aboutChat. The query runs in the background, and the list changes only
     * in its callback.
     */
    private void retrieveChatMessages(boolean showLoader) {
        if (aboutChat != null) {
            WriteLog.Print("retrieving msg");
            if (showLoader) {
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }

            ParseUser tenant = aboutChat.getParseUser("tenant");
            userList.clear();
            if (tenant != null) {
                userList.add(tenant);
            }

            ParseUser toUser = aboutChat.getParseUser("landlord");
            WriteLog.Print("about chat obj id in ChatdetailActivity " + aboutChat.getObjectId());
            if (toUser != null) {
                userList.add(toUser);
            }

            ParseQuery<ParseObject> query = ParseQuery.getQuery("ChatMessages");

            // At most 1000 messages come back, ordered by updatedAt with the oldest first, while
            // the times shown below come from createdAt.
            query.setLimit(1000);
            query.whereEqualTo("belongsToChat", aboutChat);
            query.orderByAscending("updatedAt");
            // include returns the pointed users and the chat's house with their fields in the same
            // response, rather than as bare pointers.
            query.include("fromUser");
            query.include("toUser");
            query.include("belongsToChat.aboutHouse");

            WriteLog.Print("about to query ");
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objectsList, ParseException e) {
                    WriteLog.Print("query done ");
                    // The loader closes whether or not the query failed.
                    progressDialog.dismiss();
                    if (objectsList != null) {
                        ArrayList<ChatObject> tempCObj = new ArrayList<>();
                        parseObjects = (ArrayList<ParseObject>) objectsList;
                        for (int i = 0; i < parseObjects.size(); i++) {
                            ParseUser fromUser = parseObjects.get(i).getParseUser("fromUser");

                            // Rows without a fromUser are left out of the list.
                            if (fromUser != null) {
                                ChatObject chatObject = new ChatObject();

                                String frmUserId;
                                frmUserId = fromUser.getObjectId();

                                String message;
                                message = parseObjects.get(i).getString("message");

                                Date date = parseObjects.get(i).getCreatedAt();
                                // Each message gets two strings: a full date and time from
                                // AppUtils, and the grouping label from getFormattedDateOnly,
                                // which may also set showDate.
                                chatObject.setStrDateWithTime(AppUtils.getFormattedDate(ChatDetailActivity.this, date.getTime()));

                                String dateString = getFormattedDateOnly(date.getTime(), chatObject);

                                chatObject.setStrDate(dateString);

                                // lastDifference still holds the label from the previous load, so
                                // on a reload the first message could otherwise get no header;
                                // this forces one. The index refers to the query row, so nothing
                                // is forced when that first row lacks a fromUser.
                                if (i == 0){
                                    chatObject.showDate = true;
                                }

                                chatObject.setCreatedAt(date);
                                chatObject.setSenderId(frmUserId);
                                chatObject.setMsg(message);

                                tempCObj.add(chatObject);

                            }
                        }

                        // The stored messages replace the shown ones, local echoes from
                        // sendMessage included, so the list keeps the server's order.
                        if (chatList != null) {
                            // Clearing and refilling keeps the list instance the adapter already
                            // holds, so notifyDataSetChanged shows the new rows.
                            chatList.clear();
                            chatList.addAll(tempCObj);
                        } else {
                            chatList = tempCObj;
                        }

                        // The adapter is built on the first successful load or send and is reused
                        // after that.
                        if (adapter == null) {
                            adapter = new ChatAdapter(ChatDetailActivity.this, chatList,
                                    senderId);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        scrollMyListViewToBottom();

                    } else {
                        // On failure objectsList is null and the shown list stays as it was.
                        WriteLog.Print(" error msg is  " + e.getLocalizedMessage());
                    }
                }
            });
        }

    }



    private void scrollMyListViewToBottom() {
        // Posting waits until the list has taken in the data change; selecting the last index then
        // brings the newest message into view.
        listView.post(() -> {
            // Select the last row so it will scroll into view...
            if (chatList.size() > 0) {
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    private void sendMessage(final String message) {
        if (aboutChat != null) {
            // A new object is built on each send and kept in chatMessage for the save callback.
            chatMessage = new ParseObject("ChatMessages");
            chatMessage.put("message", message);
            chatMessage.put("belongsToChat", aboutChat);
            WriteLog.Print("about object id " + chatMessage.getObjectId());

            ParseACL acl = new ParseACL();
            WriteLog.Print("about object id " + aboutChat.getObjectId());
            // From the landlord side the tenant is the recipient, otherwise the landlord is. Both
            // parties may read the message, only the sender may write it, and a party missing from
            // the chat gets neither the field nor an ACL entry.
            if (shownFromLandlord) {
                ParseUser toUser = aboutChat.getParseUser("tenant");
                if (toUser != null) {
                    WriteLog.Print(shownFromLandlord + " toUser object id " + toUser.getObjectId());
                    chatMessage.put("toUser", toUser);
                    acl.setReadAccess(toUser, true);
                }

                ParseUser senderUser = aboutChat.getParseUser("landlord");
                if (senderUser != null) {
                    WriteLog.Print(shownFromLandlord + " fromUser object id " + senderUser.getObjectId());
                    chatMessage.put("fromUser", senderUser);
                    acl.setReadAccess(senderUser, true);
                    acl.setWriteAccess(senderUser, true);
                }
            } else {
                ParseUser toUser = aboutChat.getParseUser("landlord");
                if (toUser != null) {
                    WriteLog.Print(shownFromLandlord + " toUser object id " + toUser.getObjectId());
                    chatMessage.put("toUser", toUser);
                    acl.setReadAccess(toUser, true);
                }

                ParseUser senderUser = aboutChat.getParseUser("tenant");
                if (senderUser != null) {
                    WriteLog.Print(shownFromLandlord + " fromUser object id " + senderUser.getObjectId());
                    chatMessage.put("fromUser", senderUser);
                    acl.setReadAccess(senderUser, true);
                    acl.setWriteAccess(senderUser, true);
                }
            }

            WriteLog.Print("about to save chat msg for push");
            chatMessage.setACL(acl);
            // Once the message is stored the list loads again, and the push is sent if it has a
            // recipient. On failure an alert is shown, but the local echo added below stays in the
            // list until the next load.
            chatMessage.saveInBackground(e -> {
                WriteLog.Print("saved in background " + e);
                if (e == null) {
                    retrieveChatMessages(false);
                    // No push is sent when the chat had no recipient user.
                    if(aboutChat != null && chatMessage.getParseUser("toUser") != null) {
                        if (shownFromLandlord) {
                            sendChatPushNotification(chatMessage.getParseUser("toUser"), aboutChat.getObjectId(), true, message);
                        } else {
                            sendChatPushNotification(chatMessage.getParseUser("toUser"), aboutChat.getObjectId(), false, message);
                        }
                    }
                } else {
                    showNoInternetAlert();
                }
            });
            WriteLog.Print("msg added");
            // The local copy carries the current user's id and is added before the save completes.
            ChatObject chatObject = new ChatObject();
            chatObject.setCreatedAt(new Date());
            chatObject.setSenderId(senderId);
            chatObject.setMsg(message);

            // Show the date again when more than two minutes passed since the last sent message
            if (chatList != null && chatList.size() == 0) {
                // The first message in an empty list, and the first one sent since the screen
                // opened, always get a header.
                chatObject.showDate = true;
            } else if (chatList != null && chatList.size() > 0) {
                if (lastSentMsgTime == 0) {
                    chatObject.showDate = true;
                } else {
                    // Whole minutes are compared, so "more than two" means at least three. With
                    // 179000 ms elapsed, days and hours are 0 and min is 2, so there is no header;
                    // with 185000 ms min is 3 and a header is shown.
                    long diff = System.currentTimeMillis() - lastSentMsgTime;
                    int days = (int) (diff / (1000 * 60 * 60 * 24));
                    int hours = (int) ((diff - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                    long min = (int) (diff - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                    WriteLog.Print(min / 60 + " = second --- min is " + min);
                    if (days > 0 || hours > 0 || min > 2) {
                        chatObject.showDate = true;
                    }
                }
            }

            // Updated after the check, so the next send is measured from this one.
            lastSentMsgTime = System.currentTimeMillis();

            chatList.add(chatObject);

            if (adapter == null) {
                adapter = new ChatAdapter(ChatDetailActivity.this, chatList,
                        senderId);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            edtSendMsg.setText("");

            scrollMyListViewToBottom();
        }
    }

    /**
     * Builds the payload for a cloud function that delivers the push: recipientId, the sender's
     * first name joined to the text, and the chat id under cl from the landlord side or ct from
     * the tenant side. Nothing is sent when the current user has no first name.
     */
    private void sendChatPushNotification(ParseUser toUser, String objectId, boolean shownFromLandlord, String message) {
        WriteLog.Print("sending push to " + toUser.getObjectId());

        WriteLog.Print("to user is " + toUser.getObjectId());
        WriteLog.Print("userchatting id  " + userChattingWith.getObjectId());
        if (ParseUser.getCurrentUser() == null || ParseUser.getCurrentUser().getString("firstName") == null) {
            return;
        }

        String name = ParseUser.getCurrentUser().getString("firstName");
        String languageToLookFor = "en";

        // In Parse, reading a field of a user whose data was not fetched throws
        // IllegalStateException; the default "en" is kept then.
        try {
            if (toUser.getString("language") != null) {
                languageToLookFor = toUser.getString("language");
            }
        } catch (IllegalStateException e) {
            languageToLookFor = "en";
        }

        Map<String, String> map = new HashMap<>();
        map.put("recipientId", toUser.getObjectId());

        try {
            String msg = message;

            // Long texts are cut: a 150-character message becomes its first 120 characters plus
            // "...", 123 characters in all.
            if (message != null && message.length() > 120) {
                msg = message.substring(0, 120) + "...";
            }

            map.put("message", name + ": " + msg);
            if (shownFromLandlord){
                map.put("cl", objectId);
            } else {
                map.put("ct", objectId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The function name follows the same side as the map key. Failures are only logged and are
        // not retried.
        if (shownFromLandlord) {
            ParseCloud.callFunctionInBackground("sendChatPushNotificationLandlord", map, (responseObject, e) -> {
                if (e == null) {
                    WriteLog.Print("Push sent");
                } else {
                    WriteLog.Print("Push failed " + e.getLocalizedMessage());
                }
            });
        } else {
            ParseCloud.callFunctionInBackground("sendChatPushNotificationTenant", map, (responseObject, e) -> {
                if (e == null) {
                    WriteLog.Print("Push sent");
                } else {
                    WriteLog.Print("Push failed " + e.getLocalizedMessage());
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen clears the unread counter of the side this user views. saveEventually
        // keeps the change and sends it once the server can be reached.
        if (aboutChat != null) {
            try {
                if (shownFromLandlord) {
                    aboutChat.put("numberNewMessagesLandlord",0);
                } else {
                    aboutChat.put("numberNewMessagesTenant",0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            aboutChat.saveEventually();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSend) {
            String msg = edtSendMsg.getText().toString().trim();
            // Blank or whitespace-only input is ignored, and without a network the alert is shown
            // instead of sending.
            if (msg.length() > 0) {
                if(AppUtils.isNetworkAvailable(this)) {
                    sendMessage(msg);
                } else {
                    showNoInternetAlert();
                }
            }
        }
    }

    private void showNoInternetAlert(){
        AppUtils.showWarningDialog(this, getString(R.string.connection_error), getString(R.string.check_connection));
    }

    /**
     * Label of the last message passed to getFormattedDateOnly. It starts empty and is not reset
     * between loads, so it carries over from one load to the next.
     */
    private String lastDifference = "";

    /**
     * Sets showDate when the Today, Yesterday or older-year label differs from the previous call.
     * Older dates in the current year neither set it nor update lastDifference.
     */
    public String getFormattedDateOnly(long pTime, ChatObject chatObject) {

        String strDate = "";
        Calendar mCalendar = Calendar.getInstance();

        mCalendar.setTimeInMillis(pTime);
        Calendar current = Calendar.getInstance();

        // Example: a message from yesterday followed by one from today both get a header, because
        // the label moves from Yesterday to Today; a second message from today gets none.
        if (DateUtils.isToday(pTime)) {
            if (!lastDifference.equalsIgnoreCase("Today")) {
                chatObject.showDate = true;
            }

            strDate = "Today " + DateFormat.format("h:mm aa", mCalendar);
            lastDifference = "Today";
        } else if (DateUtils.isToday(pTime + DateUtils.DAY_IN_MILLIS)) {
            // This branch is reached when adding one day to pTime lands on today, that is, when
            // pTime falls on yesterday.
            if (!lastDifference.equalsIgnoreCase("Yesterday")) {
                chatObject.showDate = true;
            }

            strDate = "Yesterday " + DateFormat.format("h:mm aa", mCalendar);
            lastDifference = "Yesterday";
        } else if (current.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
            // Earlier dates in the current year get a weekday label but change neither showDate
            // nor lastDifference.
            strDate = DateFormat.format("EEEE, MMMM d, h:mm aa", mCalendar).toString();
        } else  {
            // The label for an earlier year includes the day, so each distinct day of an earlier
            // year gets its own header.
            if (!lastDifference.equalsIgnoreCase(DateFormat.format("MMMM dd yyyy", mCalendar).toString())) {
                chatObject.showDate = true;
            }

            strDate = DateFormat.format("MMMM dd yyyy", mCalendar).toString();
            lastDifference = DateFormat.format("MMMM dd yyyy", mCalendar).toString();
        }

        return strDate;
    }

    /**
     * A user without profileImage0 gets no entry. Any exception in the landlord lookup is only
     * printed.
     */
    private void getProfileImagesOfUsers() {
        String uid;
        ParseUser tenant = aboutChat.getParseUser("tenant");
        if (tenant != null && tenant.has("profileImage0")) {
            ParseFile file = tenant.getParseFile("profileImage0");
            if (file != null) {
                uid = tenant.getObjectId();
                avatarImgs.put(uid, file.getUrl());
            }
        }

        ParseUser landlord = aboutChat.getParseUser("landlord");
        if (landlord != null) {
            try {
                if (landlord.get("profileImage0") != null) {
                    ParseFile file = landlord.getParseFile("profileImage0");
                    if (file != null) {
                        uid = landlord.getObjectId();
                        avatarImgs.put(uid, file.getUrl());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loader is closed so it does not outlive the visible screen.
        progressDialog.dismiss();
        RoomieApp.isChatOpened = false;
    }

    /**
     * Both callbacks reload the whole list without the loader, whichever side sent the message.
     */
    @Override
    public void onChatReceivedFromTenant(ParseObject chat, int type) {
        WriteLog.Print("onChatReceivedFromTenant");
        retrieveChatMessages(false);
    }

    @Override
    public void onChatReceivedFromLandlord(ParseObject chat, int type) {
        WriteLog.Print("onChatReceivedFromLandlord");
        retrieveChatMessages(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (progressDialog != null){
            progressDialog.dismiss();
        }

        // Other open chat screens finish on their next resume. If neither home screen is running,
        // the home of the side the chat is shown from opens so the back stack does not end empty.
        RoomieApp.shouldFinishAllChatActivities = true;
        if (!TenantHomeActivity.isActivityRunning && !LandlordHomeActivity.isActivityRunning){
            startActivity(new Intent(this, shownFromLandlord ? LandlordHomeActivity.class : TenantHomeActivity.class));
        }
    }
}

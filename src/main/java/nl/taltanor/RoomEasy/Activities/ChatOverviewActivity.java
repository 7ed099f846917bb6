/*
 * Lists the current user's Chat records from Parse, newest first, and opens a detail screen when a
 * row is tapped. The "isLandlord" intent extra picks the role: the landlord or the tenant side of
 * each chat. Each onResume clears that role's unread-message counter, registers the screen as the
 * app's chat overview listener and reloads the list. Swipe-to-refresh and incoming-chat callbacks
 * reload without the blocking dialog. The parseObjects list backs both the adapter and the click
 * handler, so row positions index it directly.
 */
package nl.taltanor.RoomEasy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import nl.taltanor.RoomEasy.Adapters.ChatOverviewAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class ChatOverviewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RoomieApp.ChatOverviewListener {

    /**
     * Used as the query limit; nothing here pages further, so at most 1000 chats are listed.
     */
    int objectsPerPage = 1000;
    ListView listview;
    /**
     * Stays false when the intent has no extras, so the tenant view is the default.
     */
    boolean shownFromLandlord;
    ArrayList<ParseObject> parseObjects;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layoutNoChats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setLanguage(this);

        // finish() does not stop onCreate, so the setup below still runs and the fields used by
        // later callbacks are not null.
        if (savedInstanceState != null) {
            finish();
        }

        setContentView(R.layout.activity_chat_overview);
        listview = findViewById(R.id.listview);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        layoutNoChats = findViewById(R.id.no_chat_view);

        listview.setOnItemClickListener(this);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up until the query callback or onPause dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        if (getIntent() != null && getIntent().getExtras() != null) {
            shownFromLandlord = getIntent().getExtras().getBoolean("isLandlord");
        }
        AppUtils.sendAnalyticsAction(Constants.ACTION_CHAT_OVERVIEW);

    }

    @Override
    protected void onResume() {
        super.onResume();
        RoomieApp.isChatOverviewOpened = true;
        ((RoomieApp) getApplication()).setChatOverviewListener(this);
        if (ParseUser.getCurrentUser() != null) {
            // reset the number of new chat messages
            if (shownFromLandlord && ParseUser.getCurrentUser().getInt("numberOfNewChatMessagesLandlord") > 0) {
                ParseUser.getCurrentUser().put("numberOfNewChatMessagesLandlord", 0);
                ParseUser.getCurrentUser().saveEventually();
            } else if (!shownFromLandlord && ParseUser.getCurrentUser().getInt("numberOfNewChatMessages") > 0) {
                ParseUser.getCurrentUser().put("numberOfNewChatMessages", 0);
                ParseUser.getCurrentUser().saveEventually();
            }

            // refresh the current user object
            new Handler().postDelayed(() -> {
                    // Runs one second after resume, after the counter change above has been queued
                    // with saveEventually.
                    ParseUser.getCurrentUser().fetchInBackground();
            }, 1000);
        }

        // The flag is cleared half a second after resume rather than at once.
        new Handler().postDelayed(() -> {
            RoomieApp.shouldFinishAllChatActivities = false;
        },500);

        getChatRecords(true);
    }

    private void getChatRecords(boolean shouldShowLoading) {
        // Skipping the dialog on a finishing activity covers an instance that onCreate already
        // finished.
        if (!isFinishing() && shouldShowLoading) {
            progressDialog.show();
        }
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Chat");
        if (shownFromLandlord) {
            // Matches chats whose role pointer equals the current user.
            query.whereEqualTo("landlord", ParseUser.getCurrentUser());
        } else {
            query.whereEqualTo("tenant", ParseUser.getCurrentUser());
        }

        query.setLimit(objectsPerPage);
        query.orderByDescending("updatedAt");
        // Including the pointers loads the tenant, landlord and house objects, so the adapter and
        // onItemClick can read them without another fetch.
        query.include("tenant");
        query.include("landlord");
        query.include("aboutHouse");

        query.findInBackground(new FindCallback() {
            @Override
            public void done(Object chats, Throwable throwable) {
                // Both loading indicators stop whether the query succeeded or failed.
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                if (chats != null) {
                    parseObjects = (ArrayList<ParseObject>) chats;

                    // An empty result shows the no-chats view, and the adapter below is still
                    // replaced, so old rows are cleared.
                    if (parseObjects.size() == 0) {
                        layoutNoChats.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoChats.setVisibility(View.GONE);
                    }

                    ChatOverviewAdapter adapter = new ChatOverviewAdapter(ChatOverviewActivity.this, parseObjects, shownFromLandlord);
                    listview.setAdapter(adapter);
                } else {
                    // On failure the previous list and adapter stay in place.
                    WriteLog.Print("Exception is " + throwable.getLocalizedMessage());
                }
            }

            @Override
            public void done(List list, ParseException e) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, ChatDetailActivity.class);
        WriteLog.Print("shownfromlandlord in chatoverviewActivity " + shownFromLandlord);
        WriteLog.Print("about chat obj id in chatoverviewActivity " + parseObjects.get(position).getObjectId());
        // The detail screen reads these static fields, so they must be set before it starts. Row
        // position matches parseObjects because the adapter was built from that list.
        ChatDetailActivity.shownFromLandlord = shownFromLandlord;
        ChatDetailActivity.aboutChat = parseObjects.get(position);
        if (shownFromLandlord) {
            // In the landlord view the other party is the tenant, and in the tenant view it is the
            // landlord.
            ChatDetailActivity.userChattingWith = parseObjects.get(position).getParseUser("tenant");
        } else {
            ChatDetailActivity.userChattingWith = parseObjects.get(position).getParseUser("landlord");
        }
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        progressDialog.dismiss();
        // Only the open flag is cleared here; the listener stays registered until onDestroy, so
        // new chats can still trigger a reload.
        RoomieApp.isChatOverviewOpened = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app holds the listener statically, so a destroyed screen lets go of it.
        if (RoomieApp.chatOverviewListener == this)
            ((RoomieApp) getApplication()).setChatOverviewListener(null);
    }

    // SwipeRefreshLayout method
    @Override
    public void onRefresh() {
        // No progress dialog here, because the swipe spinner already shows that a load is running.
        getChatRecords(false);
    }

    @Override
    public void onChatReceived() {
        // Called by the app when a chat arrives while this screen is its listener; it reloads the
        // list quietly.
        getChatRecords(false);
    }
}

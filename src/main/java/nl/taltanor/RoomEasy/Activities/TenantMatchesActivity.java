/*
 * Shows the current tenant's mutual matches from the Parse "Match" class in a pull-to-refresh list
 * and lets the tenant open, unlock or drop each one. getMatchedRecords replaces matchList and the
 * adapter on each load. Tapping a locked row stores its index in selectedHouseForUnlocking and
 * opens DialogActivity. onResume then acts on the public static unlockType: 0 spends an existing
 * credit through unlockMatch, and a higher value starts a Play purchase whose success (or error
 * 102) adds credits in refreshCreditsOfUser and then unlocks the same row. A long press clears
 * tenantHasMatched, closes the chat and sends the landlord a push through a cloud function.
 */
package nl.taltanor.RoomEasy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.taltanor.RoomEasy.Adapters.TenantMatchesAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.StringUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class TenantMatchesActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        View.OnClickListener,BillingProcessor.IBillingHandler {

  ListView  matchListview;
  SwipeRefreshLayout refreshLayout;
  /**
   * Rows from the last successful query. List positions and selectedHouseForUnlocking index into
   * it, so a refresh that replaces it changes which match a stored index points to.
   */
  ArrayList<ParseObject> matchList;
  ProgressDialog progressDialog;
  LinearLayout layoutNoMatches;
  Button btnStartMatching;
  static final String PARSECLASSNAME = "Match";
  BillingProcessor bp;
  /**
   * -1 means no choice is pending. 0 means unlock with an existing credit, and 1 to 3 pick entry
   * unlockType-1 of productIdArray and creditsArray. It is reset to -1 in onPause, in unlockMatch
   * and right after a purchase starts.
   */
  public static int unlockType = -1;
  /**
   * Set just before a purchase starts, and added to the user's credits by refreshCreditsOfUser
   * when billing reports back.
   */
  int creditsToBeAllocated;

  /**
   * Position in matchList of the row the tenant tapped to unlock. Both the credit path and the
   * purchase path unlock this row.
   */
  int selectedHouseForUnlocking;

//predefined product ids for purchase

  static String productIdArray [] = {
          "10credits",
          "25credits",
          "50credits",
  } ;

// predefined credit number to be added

  static Integer creditsArray [] = {
          10,25,50
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.setLanguage(this);
    // A restored instance is finished at once, but the rest of onCreate still runs for it.
    if (savedInstanceState != null) {
      finish();
    }
    //check if it was opened from a notification
    if (getIntent().getBooleanExtra("fromNotification",false))
    {
      // On a notification launch, a stored "showed" flag of true sends the app through
      // SplashActivity in a new, cleared task and finishes this screen. Otherwise the flag is set,
      // so the next notification launch goes through the splash.
      boolean showedSplash =  getSharedPreferences("roomie_prefs",MODE_PRIVATE).getBoolean("showed",false);
      if (showedSplash)
      {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
      }
      else {
        // commit writes the flag synchronously, before the layout loads.
        getSharedPreferences("roomie_prefs",MODE_PRIVATE).edit().putBoolean("showed",true).commit();
      }
    }

    setContentView(R.layout.activity_tenant_matches);

    //init
    matchListview=(ListView)findViewById(R.id.listview);
    refreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
    layoutNoMatches = (LinearLayout)findViewById(R.id.no_match_view);
    btnStartMatching = (Button)findViewById(R.id.btnstart_matching);
    btnStartMatching.setOnClickListener(this);

    refreshLayout.setOnRefreshListener(this);
    matchListview.setOnItemClickListener(this);
    matchListview.setOnItemLongClickListener(this);

    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.setCancelable(false);
    // The dialog cannot be cancelled and stays up until the query callback dismisses it.
    progressDialog.show();
    getMatchedRecords();
//adding Billing processor instance with the license key from strings.xml
    bp = new BillingProcessor(this, getString(R.string.license_key), this);
    AppUtils.sendAnalyticsAction(Constants.ACTION_TENANT_MATCHES);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Only for a notification launch with neither home screen running: a fresh TenantHomeActivity
    // task is started so that going back does not leave the app without a home screen.
    if (getIntent().getBooleanExtra("fromNotification",false) && !TenantHomeActivity.isActivityRunning && ! LandlordHomeActivity.isActivityRunning) {
      Intent intent = new Intent(this, TenantHomeActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
    }
  }

  /**
   * Selects matches where the current user is the tenant and both sides have matched, oldest
   * update first. The tenant, landlord, house and chat pointers are included so the adapter and
   * the detail screen can read them without further fetches.
   */
  private void getMatchedRecords() {
    ParseQuery query= ParseQuery.getQuery(PARSECLASSNAME);
    query.whereEqualTo("tenant",ParseUser.getCurrentUser());
    query.whereEqualTo("tenantHasMatched",true);
    query.whereEqualTo("landlordHasMatched",true);
    query.orderByAscending("updatedAt");
    query.include("tenant");
    query.include("landlord");
    query.include("house");
    query.include("chat");
    query.findInBackground(new FindCallback()
    {
      @Override
      public void done(List list, ParseException e) {
          WriteLog.Print("e exception "+e);
      }

      // Results are handled in this two-argument overload; the List overload above only logs.
      @Override
      public void done(Object o, Throwable e) {
          refreshLayout.setRefreshing(false);
          progressDialog.dismiss();
          WriteLog.Print("e throwable "+e);
          // A null result shows the empty view and a toast with the error's message. An empty list
          // also shows the empty view, but still installs an empty adapter.
          if(o!=null)
          {
              matchList =(ArrayList<ParseObject>) o;
              if (matchList.size()==0)
                  layoutNoMatches.setVisibility(View.VISIBLE);
              else
                  layoutNoMatches.setVisibility(View.GONE);
              TenantMatchesAdapter tenantMatchesAdapter = new TenantMatchesAdapter(TenantMatchesActivity.this, matchList);
              matchListview.setAdapter(tenantMatchesAdapter);
          }
          else {
              layoutNoMatches.setVisibility(View.VISIBLE);
              Toast.makeText(TenantMatchesActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
          }
      }
    });
  }

  @Override
  public void onRefresh() {
    getMatchedRecords();
  }

  @Override
  protected void onResume() {
    super.onResume();
    //unlocking match if user select any option like unlock view contact information mannually
    if (unlockType >=0)
    {
      // unlockMatch resets unlockType itself, so this branch does not.
      if (unlockType ==0)
        unlockMatch(matchList.get(selectedHouseForUnlocking));
      else
      {
        // For example, unlockType 2 allocates creditsArray[1] = 25 and buys productIdArray[1] =
        // "25credits". The reset that follows stops the purchase from starting again when the Play
        // screen returns here.
        creditsToBeAllocated = creditsArray[unlockType-1];
        bp.purchase(this,productIdArray[unlockType-1]);
        unlockType = -1;
      }
    }
    if(ParseUser.getCurrentUser()!=null) {
      // The new-match counter is cleared because the tenant is now looking at the matches.
      if (ParseUser.getCurrentUser().getInt("numberOfNewMatches") > 0) {
        ParseUser.getCurrentUser().put("numberOfNewMatches", 0);
        ParseUser.getCurrentUser().saveEventually();
      }
      // One second later, the cached user is fetched again so that locally held fields such as
      // credits follow the server.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          ParseUser.getCurrentUser().fetchInBackground();
        }
      }, 1000);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // A match that is not unlocked yet asks for a credit first (DialogActivity, then onResume).
    if (!matchList.get(i).getBoolean("unlocked")) {
      selectedHouseForUnlocking = i;
      // The dialog receives the tenant's current credit count from the cached user.
      startActivity(new Intent(this, DialogActivity.class).putExtra("credits", ParseUser.getCurrentUser().getInt("credits")));
      return;
    }
    Intent intent = new Intent(TenantMatchesActivity.this,TenantMatchDetailActivity.class);
    // The detail screen reads the chosen match through the shared RoomieApp.matchObject rather
    // than through the intent.
    RoomieApp.matchObject = matchList.get(i);
    // Notification extras are passed on, so the detail screen also sees fromNotification.
    if (getIntent().getBooleanExtra("fromNotification",false))
      intent.putExtras(getIntent().getExtras());
    startActivity(intent);
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            .setTitleText(getString(R.string.dismatch))
            .setContentText(getString(R.string.want_to_dismatch))
            .setConfirmText(getString(R.string.yes_continue))
            .setCancelText(getString(R.string.nope_sorry))
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
              @Override
              public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();

                final ParseObject match = matchList.get(i);
                if (match != null) {

                    // Only the tenant's flag is cleared. The match then fails the tenantHasMatched
                    // filter and drops out of the reloaded list.
                    match.put("tenantHasMatched", false);
                    // Closing the chat and reloading happen in the save callback, which runs them
                    // whatever e holds.
                    match.saveEventually(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            userWillLeaveChat(match);
                            getMatchedRecords();
                        }
                    });

                }

              }
            })
            .show();
            // Returning true consumes the long press, so onItemClick does not also fire for the
            // same touch.
            return true;
  }

    /**
     * Method for user leave chat
     * @param match match whose chat is closed with a "left the chat" message
     */
    private void userWillLeaveChat(ParseObject match) {

        // A match without a chat has nothing to close or notify.
        if (match.getParseObject("chat") == null)
            return;
        ParseObject chatObject =  match.getParseObject("chat");
        if (chatObject == null)
            return;
        if (chatObject != null) {
            chatObject.put("isClosed", true);
            chatObject.saveEventually();
        }

        // A "left chat" message is posted into the chat. Its ACL grants read access to the
        // landlord and the chat's tenant, whichever of them are set.
        ParseObject messageObject = new ParseObject("ChatMessages");
        messageObject.put("message", getString(R.string.left_chat));
        messageObject.put("belongsToChat", chatObject);
        ParseACL chatACL = new ParseACL();
        ParseUser landlordUser = match.getParseUser("landlord");
        if (landlordUser != null) {
            messageObject.put("toUser", landlordUser);
            chatACL.setReadAccess(landlordUser, true);
        }
        if (chatObject.getParseUser("tenant") != null) {
            messageObject.put("fromUser", chatObject.getParseUser("tenant"));
            chatACL.setReadAccess(chatObject.getParseUser("tenant"), true);
        }
        messageObject.setACL(chatACL);
        // The push goes out after the message save, to the user stored as toUser, so no push is
        // sent when the match has no landlord.
        messageObject.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                ParseUser otherUser = messageObject.getParseUser("toUser");
                if (otherUser != null) {

                    // The literal text here is replaced inside sendChatPushNotification.
                    sendChatPushNotification(otherUser, chatObject.getObjectId(), "User has left the chat");
                }
            }
        });

    }

    /**
     * Method for sending push notification on leaving the chat
     *
     * @param recipient  Parse object User for reciever
     * @param chatObjectId Parseobject Id chat
     * @param message  replaced by the sender's name and the localized "left chat" text
     */
    private void sendChatPushNotification(ParseUser recipient, String chatObjectId, String message) {

        // Without a current user or a firstName, no push is sent.
        if (ParseUser.getCurrentUser() == null || ParseUser.getCurrentUser().getString("firstName") == null)
            return;
        String senderName =  ParseUser.getCurrentUser().getString("firstName");
        // The text is "<firstName> " followed by left_chat in the language stored on the
        // recipient. "ct" carries the chat id, and the cloud call's result is only logged.
        message = senderName + " " + StringUtils.getLocalizedString(TenantMatchesActivity.this, R.string.left_chat,recipient.getString("language"));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("recipientId", recipient.getObjectId());
        params.put("message", message);
        params.put("ct", chatObjectId);

        ParseCloud.callFunctionInBackground("sendChatPushNotification", params, new FunctionCallback<Object>() {
            public void done(Object success, ParseException ex) {
                if (ex == null) {
                    WriteLog.Print("Push sent");
                } else {
                    WriteLog.Print("Push failed " + ex.getLocalizedMessage());
                }
            }
        });

    }

  @Override
  public void onClick(View v) {
    // Opens the search with an empty city, a non-extensive search, and the profile settings.
    if (v == btnStartMatching)
    {
      Intent intent = new Intent(this,TenantFindYourRoomieActivity.class);
      intent.putExtra("city","");
      intent.putExtra("isExtensive",false);
      intent.putExtra("searchFromMenuWithProfileSettings",true);
      startActivity(intent);
    }
  }

  /**
   * Reads credits from the cached user. With 0 or fewer credits nothing changes and no message is
   * shown. With 3 credits, 2 are stored and the match is unlocked. The two saves and the fetch
   * only log the credit value they see.
   */
  private void unlockMatch(ParseObject object) {
    unlockType = -1;
    int credits = ParseUser.getCurrentUser().getInt("credits");
    WriteLog.Print(" credits before unlocking = "+ParseUser.getCurrentUser().getInt("credits"));
    if (credits > 0) {
      int updatedCredits;
      updatedCredits = credits - 1;
      WriteLog.Print("credits after decrement "+updatedCredits);
      ParseUser.getCurrentUser().put("credits", updatedCredits);
      ParseUser.getCurrentUser().saveEventually(new SaveCallback() {
        @Override
        public void done(ParseException e) {
          WriteLog.Print(" credits after save even  = "+ParseUser.getCurrentUser().getInt("credits"));
        }
      });
      ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
        @Override
        public void done(ParseException e) {
          WriteLog.Print(" credits after save in bg   = "+ParseUser.getCurrentUser().getInt("credits"));
        }
      });
      ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
        @Override
        public void done(ParseObject parseObject, ParseException e) {
          WriteLog.Print(" after fetch credit is    = "+parseObject.getInt("credits"));
        }
      });

      // The flag is set locally first, so the rebuilt adapter shows the row as unlocked before the
      // eventual save reaches the server.
      object.put("unlocked", true);
      object.saveEventually();
      TenantMatchesAdapter tenantMatchesAdapter = new TenantMatchesAdapter(TenantMatchesActivity.this, matchList);
      matchListview.setAdapter(tenantMatchesAdapter);
      tenantMatchesAdapter.notifyDataSetChanged();
    }
  }
  /**
   * Called by the billing processor when a product was purchased
   * @param productId id of item to purchase from google play
   * @param details details of transction
   */
  @Override
  public void onProductPurchased(String productId, TransactionDetails details) {
    // Credits are added first, and the purchase is then consumed so the same pack can be bought
    // again.
    WriteLog.Print("product id is ---- "+productId);
    WriteLog.Print(details.purchaseInfo +" Transaction detail  "+details);
    refreshCreditsOfUser();
    bp.consumePurchase(productId);
  }

  @Override
  public void onPurchaseHistoryRestored() {
    WriteLog.Print(" restored " );
  }

  @Override
  public void onBillingError(int errorCode, Throwable error) {
    if (error != null)
    WriteLog.Print(" billing error "+error.getLocalizedMessage());
    // Error code 102 is handled like a completed purchase: credits are added and the stored row is
    // unlocked.
    if (errorCode == 102)
    {
      refreshCreditsOfUser();
    }
    WriteLog.Print( errorCode + " billing error --- "+error);
  }

  @Override
  public void onBillingInitialized() {
    WriteLog.Print(" billing initialized");
  }

  /**
   * Method for save new credit on user's account
   */
  private void refreshCreditsOfUser()
  {
    // For example, 1 credit plus a 10-credit pack stores 11, and the unlockMatch call then spends
    // one, leaving 10.
    int credits = ParseUser.getCurrentUser().getInt("credits") ;
    int updatedCredits = credits + creditsToBeAllocated;
    ParseUser.getCurrentUser().put("credits",updatedCredits);
    ParseUser.getCurrentUser().saveEventually();
    unlockMatch(matchList.get(selectedHouseForUnlocking));
    Toast.makeText(TenantMatchesActivity.this,R.string.purchase_successful,Toast.LENGTH_LONG).show();

  }

  /**
   * Passes activity results to the billing processor first
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The billing processor gets the first chance at each result, and only results it does not
    // handle reach the superclass.
    if (!bp.handleActivityResult(requestCode, resultCode, data))
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onPause() {
    // Pending changes to the user, such as credits, are queued for saving whenever the screen
    // loses focus.
    if (ParseUser.getCurrentUser()!=null)
      ParseUser.getCurrentUser().saveEventually(new SaveCallback() {
        @Override
        public void done(ParseException e) {
          WriteLog.Print( " credits in save eventually = "+ParseUser.getCurrentUser().getInt("credits"));
        }
      });
    // Clearing the choice here means only a value set while this screen is paused, as in
    // DialogActivity, acts on the next onResume.
    unlockType = -1;
    super.onPause();
  }

  // Released when the screen goes, not on pause: a purchase starts in onResume after DialogActivity.
  @Override
  protected void onDestroy() {
    // The loading dialog is dismissed here in case the query has not finished, so it is not left
    // attached to a destroyed window.
    progressDialog.dismiss();
    if (bp != null)
      bp.release();
    super.onDestroy();
  }
}

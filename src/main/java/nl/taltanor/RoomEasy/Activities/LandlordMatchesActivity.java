/*
 * Shows the landlord's mutual matches: Match objects for the current landlord where both
 * tenantHasMatched and landlordHasMatched are true, with the most recently updated first. The list
 * loads once in onCreate and again on each swipe refresh, not on resume. Tapping a row stores that
 * match in RoomieApp.landlordMatchObject and opens LandlordMatchesDetailActivity. Each resume
 * resets the new-matches counter that the home screen shows as a badge, and refreshes the user one
 * second later.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import nl.taltanor.RoomEasy.Adapters.LandlordMatchesAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class LandlordMatchesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener{

    LinearLayout layoutNoMatch;
    ListView listView;
    /**
     * Replaced on each successful load; onItemClick indexes into it with the row position.
     */
    ArrayList<ParseObject> matchList;
    ProgressDialog progressDialog;
    SwipeRefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setLanguage(LandlordMatchesActivity.this);
        // A recreated instance finishes itself, but the rest of onCreate still runs.
        if (savedInstanceState != null) {
            this.finish();
        }

        setContentView(R.layout.activity_landlord_matches);
        layoutNoMatch=(LinearLayout)findViewById(R.id.no_match_view);
        listView=(ListView) findViewById(R.id.listview);
        refreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        // The dialog is shown here, before the first load, and dismissed in the query callback;
        // refreshes from a swipe do not show it.
        if(!isFinishing())
            progressDialog.show();

        getMatchedRecords();

        AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_MATCHES);
    }


    private void getMatchedRecords() {

        ParseQuery query=ParseQuery.getQuery("Match");
        query.whereEqualTo("landlord", ParseUser.getCurrentUser());
        query.whereEqualTo("tenantHasMatched", true);
        query.whereEqualTo("landlordHasMatched", true);
        query.orderByDescending("updatedAt");
        // The include calls fetch the related tenant, landlord, house and chat objects in the same
        // query, so their fields are available on each Match.
        query.include("tenant");
        query.include("landlord");
        query.include("house");
        query.include("chat");

        query.findInBackground(new FindCallback() {
            @Override
            public void done(List list, ParseException e) {
                WriteLog.Print("e exception "+e);
            }

            // All list and view updates happen in this overload; the List/ParseException one only
            // logs the error.
            @Override
            public void done(Object o, Throwable throwable) {

                refreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                WriteLog.Print("e throwable "+throwable);
                if(o!=null){
                    matchList=(ArrayList)o;
                    // An empty result shows the no-match view, but a new adapter is still set,
                    // which clears any earlier rows.
                    if(matchList.size()==0)
                        layoutNoMatch.setVisibility(View.VISIBLE);
                    else
                        layoutNoMatch.setVisibility(View.GONE);

                    WriteLog.Print("size is  "+matchList.size());
                    LandlordMatchesAdapter adapter=new LandlordMatchesAdapter(LandlordMatchesActivity.this,matchList);
                    listView.setAdapter(adapter);

                }else{
                    //no match
                    Toast.makeText(LandlordMatchesActivity.this,throwable.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                    // On failure the empty view is shown; the previous adapter and matchList are
                    // left as they were.
                    layoutNoMatch.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The match is handed to the detail screen through a static field instead of intent
        // extras.
        RoomieApp.landlordMatchObject=matchList.get(position);
        startActivity(new Intent(LandlordMatchesActivity.this,LandlordMatchesDetailActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(ParseUser.getCurrentUser()!=null){
            // Opening this screen sets the landlord's new-matches counter to 0. It is only written
            // and queued with saveEventually when it is above zero.
            if( ParseUser.getCurrentUser().getInt("numberOfNewMatchesLandlord") > 0){
                ParseUser.getCurrentUser().put("numberOfNewMatchesLandlord",0);
                ParseUser.getCurrentUser().saveEventually();
            }

            // The cached user is refreshed one second later, and the current user is looked up
            // again inside the Runnable when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ParseUser.getCurrentUser().fetchInBackground();
                }
            },1000);

        }
    }

    @Override
    public void onRefresh() {
        WriteLog.Print("on refresh ");
        getMatchedRecords();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


        // Returning true consumes the long press, so no click follows it, and nothing else
        // happens.
        return true;
    }
}

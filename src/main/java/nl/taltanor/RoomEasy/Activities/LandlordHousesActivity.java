/*
 * Lists the current landlord's House objects, ordered by name, and reloads them on every resume
 * and on each swipe-to-refresh. Rows are built by HousesAdapter, with this activity as the row
 * click listener; tapping a row stores that house in RoomieApp.houseObject and opens
 * EditHouseActivity. Both add buttons open AddHouseActivity. A single non-cancelable progress
 * dialog covers each load and is dismissed when the load returns or the screen stops.
 */
package nl.taltanor.RoomEasy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import nl.taltanor.RoomEasy.Adapters.HousesAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.Listener.OnItemClickListener;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.RoomieApp;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class LandlordHousesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,OnItemClickListener {

    ListView listView;
    TextView btnAddHouse;
    Button btnAddNewHouse;
    ProgressDialog progressDialog;
    /**
     * Replaced after each successful load; onItemClick indexes into it with the adapter position.
     */
    ArrayList<ParseObject> houseList;
    LinearLayout layoutNoHousesView;
    SwipeRefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setLanguage(LandlordHousesActivity.this);

        // A recreated instance finishes itself, but onCreate still continues and inflates the
        // layout.
        if (savedInstanceState != null) {
            this.finish();
        }

        setContentView(R.layout.activity_landlord_houses);

        // Not cancelable, so the user cannot dismiss it while a load is running.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        layoutNoHousesView=(LinearLayout) findViewById(R.id.no_houses_view);

        btnAddNewHouse=(Button)findViewById(R.id.btn_add_house);
        refreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView=(ListView) findViewById(R.id.houses_listview);

        btnAddHouse=(TextView) findViewById(R.id.addhouse_btn);
        btnAddHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LandlordHousesActivity.this,AddHouseActivity.class));
            }
        });


        btnAddNewHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LandlordHousesActivity.this,AddHouseActivity.class));
            }
        });

        AppUtils.sendAnalyticsAction(Constants.ACTION_LANDLORD_HOUSES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list reflects houses added or edited in other screens when
        // the user comes back.
        getLandlordHouses();
    }

    private void getLandlordHouses() {
        // Skips showing the dialog while the activity is finishing, for example after the finish()
        // in onCreate.
        if(!isFinishing()) {
            progressDialog.show();
            WriteLog.Print("isFinishing "+isFinishing());
        }

        ParseQuery query=ParseQuery.getQuery("House");
        if(com.parse.ParseUser.getCurrentUser()!=null) {
            query.whereEqualTo("landlord", ParseUser.getCurrentUser());
        }
        query.orderByAscending("name");
        // The result handling is in the Object/Throwable overload; the List/ParseException
        // overload only logs the size.
        query.findInBackground(new FindCallback() {
            @Override
            public void done(List list, ParseException e) {
                if(list!=null){
                    WriteLog.Print("objects == "+list.size());
                }
            }

            @Override
            public void done(Object o, Throwable throwable) {
                // Stops both the swipe spinner and the dialog, whatever the result.
                refreshLayout.setRefreshing(false);
                progressDialog.dismiss();

                if(o!=null){
                    WriteLog.Print("o === "+o);
                    houseList=(ArrayList)o;

                    // A non-empty result gets a new adapter; an empty one hides the list and shows
                    // the no-houses view.
                    if(houseList.size()>0){
                        layoutNoHousesView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        HousesAdapter adapter=new HousesAdapter(LandlordHousesActivity.this,houseList,LandlordHousesActivity.this);
                        listView.setAdapter(adapter);

                    }else{
                        layoutNoHousesView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }

                }else{
                    // A null result, which means the query failed, shows the connection alert
                    // instead of changing the views.
                    AppUtils.showWarningDialog(LandlordHousesActivity.this,
                            getString(R.string.connection_error), getString(R.string.check_connection));
                }

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop so the dialog is not left showing while the screen is hidden.
        if(progressDialog!=null)
        progressDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        getLandlordHouses();
    }

    @Override
    public void onItemClick(int position) {
        // The chosen house is handed to EditHouseActivity through a static field instead of intent
        // extras.
        RoomieApp.houseObject=houseList.get(position);
        startActivity(new Intent(LandlordHousesActivity.this,EditHouseActivity.class));
    }
}

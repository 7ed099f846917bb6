/*
 * Shows the current user's favorite houses from the Parse backend in a pull-to-refresh list. Each
 * time the screen resumes, a blocking progress dialog appears and getFavoriteHouses re-queries the
 * user with the favorites and their landlords included. The query callback closes the dialog and
 * the refresh spinner, shows or hides the empty-state layout, and builds the list adapter. Tapping
 * a row passes that house to TenantFindYourRoomieActivity through a static field before that
 * activity is started.
 */
package nl.taltanor.RoomEasy.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.Adapters.FavoritesAdapter;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

import org.json.JSONException;

public class TenantFavoritesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    static final String PARSECLASSNAME = "House";
    ListView favListView;
    ArrayList<ParseObject> favHouseList;
    SwipeRefreshLayout refreshLayout;
    LinearLayout layoutNoFavorites;
    ProgressDialog progressDialog;
    Button btnStartMatching;
    private ArrayList<ParseObject> favHouses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLanguage(this);
        // finish() only marks the activity to close and does not return, so the rest of onCreate
        // still runs and the views are still set up.
        if (savedInstanceState != null) finish();
        setContentView(R.layout.activity_favorites);
        favListView = (ListView) findViewById(R.id.listview);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        layoutNoFavorites = (LinearLayout) findViewById(R.id.no_fav_view);

        refreshLayout.setOnRefreshListener(this);
        favListView.setOnItemClickListener(this);
        // Non-cancelable, so the user cannot dismiss it by tapping outside while the query is
        // running. The query callback and onStop close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        progressDialog.show();
        // Unchecked cast of the user's cached field. A missing field becomes an empty list rather
        // than null.
        favHouses = (ArrayList<ParseObject>) ParseUser.getCurrentUser().get("favoriteHouses");
        if (favHouses == null) {
            favHouses = new ArrayList<>();
        }

        if (favHouses != null) {
            WriteLog.Print("favHouses size iss" + favHouses.size());
        }
        getFavoriteHouses();
    }


    private void getFavoriteHouses() {

        ParseQuery<ParseUser> uQuery = ParseUser.getQuery();
        // Includes the landlord pointer inside each favorite house so those users come back with
        // the query. The log in the callback reads a landlord's first name from them.
        uQuery.include("favoriteHouses.landlord");
        uQuery.include("favoriteHouses");
        uQuery.whereEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        // The raw GetCallback carries both done overloads. Only the (Object, Throwable) one has a
        // body here, and it does all of the result handling.
        uQuery.getFirstInBackground(new GetCallback() {
            @Override
            public void done(final Object o, Throwable throwable) {
                // Runs for both success and failure, so the dialog and the pull-to-refresh spinner
                // are always cleared.
                progressDialog.dismiss();
                refreshLayout.setRefreshing(false);
                if (o != null) {
                    final ParseObject usr = (ParseObject) o;
                    favHouseList = (ArrayList<ParseObject>) usr.get("favoriteHouses");
                    try {
                        AppUtils.parseObjectToJson((ParseObject) o);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (favHouseList == null || favHouseList.size() <= 0) {
                        layoutNoFavorites.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoFavorites.setVisibility(View.GONE);
                    }

                    // The adapter is given the whole user object, not favHouseList. Row positions
                    // are later used as indexes into favHouseList.
                    FavoritesAdapter adapter = new FavoritesAdapter(TenantFavoritesActivity.this, usr);
                    favListView.setAdapter(adapter);
                    // An empty list or a missing landlord throws here, and the catch keeps that
                    // from breaking the callback.
                    try {
                        WriteLog.Print("value is  " + favHouseList.get(0).getParseUser("landlord").getString("firstName"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No user was returned, so the throwable's message is shown instead.
                    Toast.makeText(TenantFavoritesActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void done(ParseObject parseObject, ParseException e) {

            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        WriteLog.Print("showFavorite obj id is " + favHouseList.get(position).getObjectId());
        // Hands the tapped house over through a static field rather than the intent. The extra
        // tells the target activity it was opened from this list.
        TenantFindYourRoomieActivity.showFavoriteHouse = favHouseList.get(position);
        Intent intent = new Intent(TenantFavoritesActivity.this, TenantFindYourRoomieActivity.class);
        intent.putExtra("fromFavorites", true);
        startActivity(intent);

    }

    @Override
    public void onRefresh() {
        // Re-runs the same query, and its callback stops the refresh spinner.
        getFavoriteHouses();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (progressDialog != null) progressDialog.dismiss();
    }
}

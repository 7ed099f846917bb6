/*
 * Lists the current Parse user's favorite tenants, reloading them on every resume and on
 * pull-to-refresh. onRefresh starts the spinner and queries the user again with the
 * favoriteTenants pointers included. The callback stops the spinner and either installs a fresh
 * adapter or shows the empty-state view. Tapping a row passes that tenant object to
 * LandlordFindYourRoomieActivity through its static showFavoriteTenant field and opens it with
 * fromFavorites set.
 */
package nl.taltanor.RoomEasy.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

import nl.taltanor.RoomEasy.Adapters.FavoriteTenantsAdapter;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class LandlordFavoritesActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener{

	private List<ParseObject> favTenants;
	private FavoriteTenantsAdapter adapter;
    private LinearLayout layoutNoFavorites;
	private ListView favListView;
	private SwipeRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //-----Set application language-------
        AppUtils.setLanguage(this);
        // A recreated instance is closed; finish() only schedules that, so the views are still
        // bound below.
        if (savedInstanceState != null){
            finish();
        }
		setContentView(R.layout.activity_favorites);
		favListView = (ListView) findViewById(R.id.listview);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		layoutNoFavorites = (LinearLayout) findViewById(R.id.no_fav_view);
        refreshLayout.setOnRefreshListener(this);
		favListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // onResume also follows onCreate, so the first load happens here as well.
        onRefresh();
	}
	
	private void getFavoriteTenants(){
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		// Include makes the server return full tenant objects instead of bare pointers, so the
		// rows can read their fields.
		query.include("favoriteTenants");
		// Matches only the current user's objectId, so the first result is a fresh copy of that
		// user.
		query.whereEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
		query.getFirstInBackground(new GetCallback<ParseUser>() {
		  public void done(ParseUser user, ParseException e) {
		    // The spinner stops whatever the outcome; with no user returned, favTenants and the
		    // rows stay as they were.
		    hideProgress();
			  if (user != null) {
		      favTenants = user.getList("favoriteTenants");
		      if (adapter != null){
                  // Empties the previous adapter first, so an empty result leaves no old rows
                  // showing.
                  adapter.clear();
              }
			  if (favTenants != null && favTenants.size() > 0){
				  layoutNoFavorites.setVisibility(View.GONE);
				  adapter = new FavoriteTenantsAdapter(LandlordFavoritesActivity.this, favTenants);
				  favListView.setAdapter(adapter);
			  }else {
                  layoutNoFavorites.setVisibility(View.VISIBLE);
			  }
			  }
		    }
		});
	}
	
	private void showProgress(){
		// The Handler uses the looper of the thread that calls this, so the spinner change runs
		// after the current callback returns.
		new Handler().post(() -> refreshLayout.setRefreshing(true));
	}

	
	private void hideProgress(){
		new Handler().post(() -> refreshLayout.setRefreshing(false));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// favTenants is the list from the last successful query, in the same order as the rows, so
		// the position picks the tapped tenant.
		WriteLog.Print("showFavorite obj id is " + favTenants.get(position).getObjectId());
		// Static hand-off that the next screen reads.
		LandlordFindYourRoomieActivity.showFavoriteTenant = favTenants.get(position);
        // The fromFavorites extra goes with the object set above.
        Intent intent = new Intent(this,LandlordFindYourRoomieActivity.class);
        intent.putExtra("fromFavorites",true);
        startActivity(intent);
	}

    @Override
    public void onRefresh() {
        showProgress();
        // The locally cached list is read only for logging. The rows keep the query's list.
        List<ParseObject> cachedTenants = ParseUser.getCurrentUser().getList("favoriteTenants");
        if (cachedTenants != null){
            WriteLog.Print("favTenants size iss" + cachedTenants.size());
        }
        getFavoriteTenants();
    }
}

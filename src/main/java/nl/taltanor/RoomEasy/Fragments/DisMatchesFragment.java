/*
 * Lists the current tenant's Match records that have tenantHasMatched false, fetched from Parse
 * and shown in a RecyclerView through DismatchesAdapter. onCreateView builds the progress dialog
 * and starts the first query. The adapter reports taps back through onClick, which flips the
 * record to true, saves it and re-runs the query so the record drops out of the list. Without a
 * network connection a warning dialog is shown instead of querying or saving. dismatchesList holds
 * the last loaded results and is what onClick indexes into.
 */
package nl.taltanor.RoomEasy.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import nl.taltanor.RoomEasy.Activities.ProfileActivity;
import nl.taltanor.RoomEasy.Adapters.DismatchesAdapter;
import nl.taltanor.RoomEasy.Constants;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;

public class DisMatchesFragment extends Fragment implements DismatchesAdapter.onDismatch {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";



    View rootView;
    RecyclerView listView;


    ArrayList<ParseObject> dismatchesList;
    ProgressDialog progressDialog;
    public DisMatchesFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_matches, container, false);

        listView = (RecyclerView) rootView.findViewById(R.id.list);
        // The dialog must exist before getDismatchedRecords runs, because that method shows it at
        // once.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.loading));
        getDismatchedRecords();
        AppUtils.sendAnalyticsAction(Constants.ACTION_TENANT_DISMATCH);
        return rootView;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getDismatchedRecords(){
        //get matches the tenant has not accepted
        if (AppUtils.isNetworkAvailable(getContext())) {
            progressDialog.show();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Match");
            query.whereEqualTo("tenant", ParseUser.getCurrentUser());
            query.whereEqualTo("tenantHasMatched", false);
            query.orderByAscending("updatedAt");
            // The tenant, landlord and house pointers are fetched along with each Match, so the
            // adapter can read them without further queries.
            query.include("tenant");
            query.include("landlord");
            query.include("house");

            query.findInBackground(new FindCallback() {
                // Left empty; results are handled in the Object/Throwable overload below.
                @Override
                public void done(List list, ParseException e) {

                }

                @Override
                public void done(Object o, Throwable throwable) {
                    // The dialog is dismissed on every call. When the result is null, the previous
                    // list and adapter stay as they are, and the error argument is not examined.
                    progressDialog.dismiss();
                    if (o != null) {
                        dismatchesList = (ArrayList<ParseObject>) o;

                        DismatchesAdapter adapter = new DismatchesAdapter(getActivity(), dismatchesList);
                        listView.setAdapter(adapter);
                        listView.setLayoutManager(new LinearLayoutManager(ProfileActivity.activityContext));
                        // A new adapter is built on each load, so the listener has to be set again
                        // every time.
                        adapter.dismatchListener = DisMatchesFragment.this;

                    }

                }
            });
        } else {
            showNoInternetAlert();
        }
    }

    @Override
    public void onClick(int position) {
        //tenant is removing from dismatch list
        final ParseObject match = dismatchesList.get(position);
        // Setting this true is what removes the record from the next query, which filters on
        // false.
        match.put("tenantHasMatched",true);

        if(AppUtils.isNetworkAvailable(getContext())){
            match.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                // Reloads whether or not the save failed, since e is not checked.
                getDismatchedRecords();
                }
            });
        }else{
            showNoInternetAlert();
        }
    }

    private void showNoInternetAlert() {
        AppUtils.showWarningDialog(getContext(),getString(R.string.connection_error),getString(R.string.check_connection));

    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides a still-showing dialog when the fragment stops, for example if the query has not
        // returned yet.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }
}

/*
 * Supplies place suggestions from the Google Places autocomplete API to an AutoCompleteTextView.
 * The filter's background step calls getAutocomplete, which blocks on the API request built from
 * the client, bounds and filter given to the constructor. It returns a frozen copy of the
 * predictions, which publishResults stores in mResultList for getCount, getItem and getView to
 * read. Each row shows the prediction's primary and secondary text in black, with the parts that
 * match the query in bold. Picking a row puts the prediction's full text into the field.
 */
package nl.taltanor.RoomEasy.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CityAutocompleteAdapter
        extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    private static final String TAG = "CityAutocompleteAdapter";
    /**
     * One shared bold span, passed to the prediction text getters, which apply it to the parts
     * matching the query.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;
    /**
     * Null until the first query is published; getCount treats null as no rows.
     */
    private ArrayList<AutocompletePrediction> mResultList;

    public CityAutocompleteAdapter(Context context, GoogleApiClient googleApiClient,
                                   LatLngBounds bounds, AutocompleteFilter filter) {
        // Uses the built-in two-line layout and names text2 as the view ArrayAdapter fills;
        // getView overwrites both lines afterwards.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text2);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    /**
     * Sets the bounds for all subsequent queries.
     */
    public void setBounds(LatLngBounds bounds) {
        // Only queries started after this call use the new bounds; the list already shown is kept.
        mBounds = bounds;
    }

    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public AutocompletePrediction getItem(int position) {
        // Reads the list published by the filter rather than ArrayAdapter's own list, which is
        // never filled.
        return mResultList.get(position);
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and fills text2 through the overridden getItem;
        // the lines below then replace both texts.
        View row = super.getView(position, convertView, parent);

        final AutocompletePrediction item = getItem(position);
        TextView txtPrimary = (TextView) row.findViewById(android.R.id.text1);
        TextView txtSecondary = (TextView) row.findViewById(android.R.id.text2);
        txtPrimary.setText(item.getPrimaryText(STYLE_BOLD));
        txtSecondary.setText(item.getSecondaryText(STYLE_BOLD));
        // Black is set explicitly because the built-in layout takes its text color from the theme.
        txtPrimary.setTextColor(Color.BLACK);
        txtSecondary.setTextColor(Color.BLACK);
        return row;
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                if (constraint != null) {
                    // performFiltering runs on the Filter's worker thread, so the blocking wait
                    // inside getAutocomplete does not stall the UI. A null constraint or a failed
                    // query leaves values null and count 0.
                    ArrayList<AutocompletePrediction> resultList = getAutocomplete(constraint);
                    if (resultList != null) {
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is swapped here, on the UI thread that reads it in getCount and getItem.
                if (constraint != null) {
                    // For a non-null constraint the list is replaced even by null, so after a
                    // failed query getCount falls back to 0; a null constraint keeps the previous
                    // list.
                    mResultList = (ArrayList<AutocompletePrediction>) results.values;
                }
                // A count of 0 marks the dropdown data invalid instead of merely refreshing it.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // getFullText(null) gives the plain full text without styling, which becomes
                    // the field's content once a suggestion is picked.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    /**
     * Returns null when the client is not connected or the request fails, and the frozen
     * predictions otherwise.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // The client has to be connected already; no connection is attempted here.
        if (mGoogleApiClient.isConnected()) {
            Log.d(TAG, "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    mBounds, mPlaceFilter);

            // This method should have been called off the main UI thread. Block and wait for at most 60s
            // for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Toast.makeText(getContext(), "Error contacting API: " + status.toString(),
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                // The buffer holds API resources until it is released or closed, so the failure
                // path releases it before returning null.
                autocompletePredictions.release();
                return null;
            }

            Log.d(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Freeze the results immutable representation that can be stored safely.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        Log.d(TAG, "Google API client is not connected for autocomplete query.");
        return null;
    }
}

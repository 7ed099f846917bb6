/*
 * Gives an AutoCompleteTextView case-insensitive prefix suggestions from a fixed list of strings.
 * The constructor copies the values into orig, and the filter's background step matches against
 * orig. publishResults then swaps the result into _items, which alone drives getCount and getItem.
 */
package nl.taltanor.RoomEasy.Adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Starts empty, so no suggestions appear until the first filter pass publishes.
     */
    private ArrayList<String> _items = new ArrayList<>();
    private ArrayList<String> orig = new ArrayList<>();

    public AutoCompleteAdapter(Context context, int textViewResourceId, ArrayList<String> values) {
        super(context, textViewResourceId, values);
        // The adapter keeps its own copy, so matching always runs against the values present at
        // construction.
        for (int i = 0; i < values.size(); i++) {
            orig.add(values.get(i));
        }
    }

    @Override
    public int getCount() {
        if (_items != null)
            return _items.size();
        else
            return 0;
    }

    @Override
    public String getItem(int position) {
        // An empty list yields an empty string instead of an index error.
        if (_items.size() > 0)
            return _items.get(position);
        else
            return "";
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                try {
                    _items = (ArrayList<String>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                } catch (ClassCastException | NullPointerException e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<String> FilteredArrayNames = new ArrayList<String>();
                if (constraint != null) {
                    Log.d("Constraints", constraint.toString());
                }
                FilterResults results = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults sets _items
                // to null and getCount returns 0.
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        // Both sides are upper-cased, so with orig [Amsterdam, Arnhem, Breda] the
                        // input "ar" matches only Arnhem, giving count 1.
                        for (int i = 0; i < orig.size(); i++) {
                            if (orig.get(i).toUpperCase()
                                    .startsWith(constraint.toString().toUpperCase()))
                                FilteredArrayNames.add(orig.get(i));
                        }
                    }
                    Log.d("REsult size:",
                            String.valueOf(FilteredArrayNames.size()));
                    // When nothing matches, the whole of orig is published but count stays 0, so
                    // publishResults invalidates the list while _items holds every entry.
                    if (!FilteredArrayNames.isEmpty()) {
                        results.values = FilteredArrayNames;
                    } else {
                        results.values = orig;
                    }
                    results.count = FilteredArrayNames.size();
                }
                return results;
            }

        };
    }
}

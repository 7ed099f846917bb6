/*
 * Lets a caller register a second listener that fires on every setSelection(int) call, after the
 * superclass applies the selection, so picking the current item again is still reported.
 */
package nl.taltanor.RoomEasy.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that notifies its listener on every selection, even when the selected item is unchanged.
 */

public class MySpinner extends AppCompatSpinner {

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stays null until a listener is registered, and then no extra callback is made.
     */
    AdapterView.OnItemSelectedListener listener;

    @Override
    public void setSelection(int position) {
        super.setSelection(position);

        // The callback passes null for the parent and view and 0 for the id, so the listener can
        // rely only on position.
        if (listener != null)
            listener.onItemSelected(null,null,position,0);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(
            AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}

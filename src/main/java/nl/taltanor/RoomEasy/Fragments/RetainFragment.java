/*
 * Holds one ParseObject through a plain getter and setter, with no view or lifecycle code.
 */
package nl.taltanor.RoomEasy.Fragments;

import androidx.fragment.app.Fragment;

import com.parse.ParseObject;

public class RetainFragment extends Fragment {
    private ParseObject data;

    public ParseObject getData() {
        return data;
    }

    public void setData(ParseObject data) {
        this.data = data;
    }
}

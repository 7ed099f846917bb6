/*
 * Checks that each match and chat list adapter clears a recycled row's picture when the next entry
 * has none. For the three BaseAdapter lists it builds row 0, puts a coloured drawable into the
 * picture view as if it had been loaded for entry 0, and rebinds the same row to entry 1. The
 * RecyclerView adapter gets the same check through one view holder bound twice.
 */
package nl.taltanor.RoomEasy;

import static org.junit.Assert.assertNotSame;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import nl.taltanor.RoomEasy.Adapters.ChatOverviewAdapter;
import nl.taltanor.RoomEasy.Adapters.DismatchesAdapter;
import nl.taltanor.RoomEasy.Adapters.LandlordMatchesAdapter;
import nl.taltanor.RoomEasy.Adapters.TenantMatchesAdapter;

/**
 * The list adapters as their lists use them: the row that showed one entry is handed back to
 * show the next.
 */
public class AdaptersTest extends AppTest {

    @Test
    public void aRecycledRowDropsThePreviousEntrysPictureWhenTheNextHasNone() {
        // Matches (also read as chats) whose tenant, landlord and house have no picture.
        ArrayList<ParseObject> entries = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Both entries lack any picture, so binding entry 1 loads nothing that could overwrite
            // the drawable.
            ParseObject entry = ParseObject.create("Match");
            entry.put("tenant", new ParseUser());
            entry.put("landlord", new ParseUser());
            entry.put("house", ParseObject.create("House"));
            entries.add(entry);
        }
        // Only serves as the parent the rows are inflated against.
        FrameLayout list = new FrameLayout(app);
        ColorDrawable previous = new ColorDrawable(0xff3366cc); // the picture loaded for entry 0

        for (BaseAdapter adapter : List.of(new LandlordMatchesAdapter(app, entries),
                new TenantMatchesAdapter(app, entries), new ChatOverviewAdapter(app, entries, true))) {
            View row = adapter.getView(0, null, list);
            // The chat overview shows its picture in R.id.img; the match lists use R.id.house_img.
            ImageView picture = row.findViewById(adapter instanceof ChatOverviewAdapter ? R.id.img : R.id.house_img);
            picture.setImageDrawable(previous);
            // Passing the old row as convertView recycles it, as a ListView would.
            adapter.getView(1, row, list);
            // Only checks that the drawable object was replaced or cleared, not what it became.
            assertNotSame(adapter.getClass().getSimpleName(), previous, picture.getDrawable());
        }

        DismatchesAdapter dismatches = new DismatchesAdapter(app, entries);
        DismatchesAdapter.RecyclerViewHolder holder = dismatches.onCreateViewHolder(list, 0);
        dismatches.onBindViewHolder(holder, 0);
        ImageView picture = holder.itemView.findViewById(R.id.house_img);
        picture.setImageDrawable(previous);
        // Binding the holder that showed entry 0 to entry 1 is the recycling step for a
        // RecyclerView.
        dismatches.onBindViewHolder(holder, 1);
        assertNotSame("DismatchesAdapter", previous, picture.getDrawable());
    }
}

/*
 * Shows, in a RecyclerView, the houses of matches the user dismissed, each with its price,
 * address, city, first image and an undo button. Every list element holds a "house" pointer, and
 * only that house's fields are bound. The row position is stored as the undo button's tag in
 * onBindViewHolder. The holder's click handler reads that tag and passes it to dismatchListener,
 * which the caller assigns through the public field after construction. The row count is taken
 * once in the constructor, so a null list gives zero rows.
 */
package nl.taltanor.RoomEasy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class DismatchesAdapter extends RecyclerView.Adapter<DismatchesAdapter.RecyclerViewHolder> implements View.OnClickListener {
    Context context;
    ArrayList<ParseObject> dismatchList;
    /**
     * Taken from the list size in the constructor and never updated, so the list must not change
     * size while this adapter serves it. It stays 0 for a null list, which keeps onBindViewHolder
     * from ever indexing a null list.
     */
    int count;
    /**
     * Assigned by the caller; while it is null, undo taps are ignored.
     */
    public onDismatch dismatchListener;


    public DismatchesAdapter(Context context, ArrayList<ParseObject> list) {

        this.context = context;
        this.dismatchList = list;
        if(dismatchList != null){
            count = dismatchList.size();
        }

    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_dismatch, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        ParseObject houseObject = dismatchList.get(position).getParseObject("house");

        if (houseObject != null) {
            // The price is formatted with the house's "currency" only when getNonNullValue returns
            // a non-empty text; otherwise the field is blanked.
            String textPrice = AppUtils.getNonNullValue(houseObject, "price");
            if (textPrice != null && textPrice.length() > 0) {
                holder.txtPrice.setText(AppUtils.getFormattedPrice(textPrice, houseObject.getString("currency"), context));
            } else {
                holder.txtPrice.setText("");
            }

            if (houseObject.get("address") != null) {
                holder.txtAddress.setText(houseObject.getString("address"));
            } else {
                holder.txtAddress.setText("");
            }
            if (houseObject.get("city") != null) {
                holder.txtCity.setText(houseObject.getString("city"));
            } else {
                holder.txtCity.setText("");
            }
            // Without "image0" the placeholder drawable is loaded explicitly, so a recycled holder
            // does not keep the previous house's picture.
            if (houseObject.get("image0") != null) {
                ParseFile houseImg = houseObject.getParseFile("image0");
                Picasso.with(context).load(houseImg.getUrl()).fit().centerCrop().into(holder.imgHouse);
            } else {
                Picasso.with(context).load(R.drawable.no_img).fit().centerCrop().into(holder.imgHouse);
            }


        } else {
            // With no house pointer every field is reset, for the same reason as the per-field
            // else branches above.
            holder.txtPrice.setText("");
            holder.txtAddress.setText("");
            holder.txtCity.setText("");
            Picasso.with(context).load(R.drawable.no_img).fit().centerCrop().into(holder.imgHouse);
        }

        // The tag is rewritten on every bind, so a recycled holder reports the row it currently
        // shows and not the one it was created for.
        holder.btnUndo.setTag(position);

    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when rows move.
        return position;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onClick(View v) {
        // Logs the tag and forwards it as the holder's handler does; the cast needs the Integer
        // tag that onBindViewHolder puts on the undo button.
        WriteLog.Print("click undo dismatch button " + v.getTag());
        if (dismatchListener != null) {
            dismatchListener.onClick((Integer) v.getTag());
        }
    }

    /**
     * Looks up the cell's views once per inflated cell. The holder itself is the undo button's
     * click listener.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtPrice, txtAddress, txtCity;
        Button btnUndo;
        ImageView imgHouse;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            txtAddress = (TextView) itemView.findViewById(R.id.address);
            txtCity = (TextView) itemView.findViewById(R.id.city);

            txtPrice = (TextView) itemView.findViewById(R.id.price);
            imgHouse = (ImageView) itemView.findViewById(R.id.house_img);

            btnUndo = (Button) itemView.findViewById(R.id.dis_match_btn);
            btnUndo.setOnClickListener(this);

        }

        public void onClick(View v){
            if(dismatchListener != null){
                // The tag is the position set during the latest bind of this holder.
                dismatchListener.onClick((Integer)v.getTag());
            }
        }
    }



    /**
     * Receives the adapter position of the row whose undo button was pressed.
     */
    public interface onDismatch {
        public void onClick(int position);

    }

}

/*
 * Shows the list of the landlord's houses. Each row shows the price, city, number of matches,
 * address and first image. A tap on a row passes its position to the OnItemClickListener given to
 * the constructor. The row count is taken from the list once at construction and is 0 for a null
 * list. Rows are recycled through a ViewHolder stored in the view tag, and every field is set on
 * each bind so that nothing from a previous house remains.
 */
package nl.taltanor.RoomEasy.Adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.Listener.OnItemClickListener;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class HousesAdapter extends BaseAdapter {

    Resources resources;
    AppCompatActivity context;
    int count;
    ArrayList<ParseObject> houseList;
    Drawable drawable;
    /**
     * Called on every row tap without a null check, so the caller must supply one.
     */
    OnItemClickListener listener;


    public HousesAdapter(AppCompatActivity context, ArrayList<ParseObject> list, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.houseList = list;
        if(houseList != null)
        count = houseList.size();

        resources = context.getResources();
        drawable = resources.getDrawable(R.drawable.no_img);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cell_landlord_house, null);

            viewHolder = new ViewHolder();
            viewHolder.imgView = (ImageView) convertView
                    .findViewById(R.id.house_img);
            viewHolder.txtAddress = (TextView) convertView
                    .findViewById(R.id.address);
            viewHolder.txtCity = (TextView) convertView.findViewById(R.id.city);
            viewHolder.txtPrice = (TextView) convertView.findViewById(R.id.price);
            viewHolder.txtMatches = (TextView) convertView
                    .findViewById(R.id.noOfMatches);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on each bind, and the lambda captures this call's position, so
        // a recycled row reports the house it now shows.
        convertView.setOnClickListener(view -> listener.onItemClick(position));

        ParseObject house = houseList.get(position);

        if(house.get("price") != null){
            // The raw price value is passed to the formatter together with the house's "currency";
            // a missing price blanks the field.
            String priceAmount = AppUtils.getFormattedPrice(house.get("price"), house.getString("currency"), context);

            viewHolder.txtPrice.setText(priceAmount);

        } else {
            viewHolder.txtPrice.setText("");
        }

        if(house.get("city") != null){
            viewHolder.txtCity.setText(""+house.get("city"));
        } else {
            viewHolder.txtCity.setText("");
        }

        // A missing "numberOfMatches" reads as 0.
        int matchCount = house.getInt("numberOfMatches");
        // Chooses singular or plural: 0 gives "0 matches", 1 gives "1 match", 3 gives "3 matches".
        // Negative counts also take "matches".
        if (matchCount <= 0) {
            viewHolder.txtMatches.setText("" + (matchCount) + " matches");
        } else if (matchCount == 1) {
            viewHolder.txtMatches.setText("" + (matchCount) + " match");
        } else {
            viewHolder.txtMatches.setText("" + (matchCount) + " matches");
        }

        if(house.get("address") != null){
            viewHolder.txtAddress.setText(""+house.get("address"));
        } else {
            viewHolder.txtAddress.setText("");
        }

        ParseFile imgFile = null;
        if(house.get("image0") != null){
            imgFile = (ParseFile)house.get("image0");
        }
        if(imgFile != null)
        {
            // Logs the image URL before loading it with the no_img placeholder.
            WriteLog.Print("url is " + imgFile.getUrl());
            Picasso.with(context).load(imgFile.getUrl()).placeholder(drawable).fit().centerCrop()
                    .into(viewHolder.imgView);
        } else {
            // Without "image0" the default picture is loaded explicitly, which replaces any image
            // left on a recycled row.
            Picasso.with(context).load(R.drawable.no_img).fit().centerCrop().into(viewHolder.imgView);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView imgView;

        TextView txtAddress, txtCity, txtPrice, txtMatches ;

    }

}

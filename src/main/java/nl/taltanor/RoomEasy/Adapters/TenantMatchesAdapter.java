/*
 * Shows a tenant's matches. Each row holds the matched house's price, city, address and first
 * image, the landlord's profile picture, and a lock overlay. The overlay is hidden only when the
 * match's "unlocked" flag is true. Every field is written on each bind, with an empty text or a
 * default drawable when data is missing, because rows are recycled through a ViewHolder in the
 * view tag. The row count is taken once at construction and is 0 for a null list.
 */
package nl.taltanor.RoomEasy.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class TenantMatchesAdapter extends BaseAdapter {

    Context context;
    Resources resources;
    int count;
    ArrayList<ParseObject> matchList;
    /**
     * Placeholder shown while a house image downloads.
     */
    Drawable drawable;


    public TenantMatchesAdapter(Context context, ArrayList<ParseObject> list) {
        this.context = context;
        this.matchList = list;
        // With a null list, count keeps its default 0, so getView never indexes the list.
        if (matchList != null)
            count = matchList.size();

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
                    R.layout.cell_tenant_matches, null);

            viewHolder = new ViewHolder();

            viewHolder.layoutLock = (RelativeLayout) convertView.findViewById(R.id.lock_layout);
            viewHolder.txtAddress = (TextView) convertView
                    .findViewById(R.id.address);
            viewHolder.txtCity = (TextView) convertView.findViewById(R.id.city);

            viewHolder.txtPrice = (TextView) convertView.findViewById(R.id.price);
            viewHolder.profileImg = (CircleImageView) convertView.findViewById(R.id.profile_img);
            viewHolder.houseImg = (ImageView) convertView.findViewById(R.id.house_img);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The lock covers a match that is not unlocked yet (TenantMatchesActivity asks a credit).
        viewHolder.layoutLock.setVisibility(matchList.get(position).getBoolean("unlocked") ? View.GONE : View.VISIBLE);

        // House fields are filled only when the pointer is present; otherwise they are emptied, so
        // a recycled row keeps nothing of another house.
        if (matchList.get(position).getParseObject("house") != null) {

            ParseObject houseObject = matchList.get(position).getParseObject("house");
            String price = null;

            if (houseObject.get("price") != null) {
                // Concatenation accepts a price of any stored type; a missing price leaves the
                // text null, and the formatter is skipped.
                price = "" + houseObject.get("price");

            }

            // Unlike the favourites list, no per-month suffix is added here; a missing price shows
            // as empty.
            String formattedPrice = price == null ? "" : AppUtils.getFormattedPrice(price, houseObject.getString("currency"), context);
            viewHolder.txtPrice.setText(formattedPrice);
            String city = null;

            if (houseObject.get("city") != null) {
                // City and address are stringified the same way and set to an empty text when
                // absent.
                city = "" + houseObject.get("city");
            }

            if (city == null)
                city = "";

            viewHolder.txtCity.setText(city);

            String address = null;

            if (houseObject.get("address") != null) {
                address = "" + houseObject.get("address");
            }

            if (address == null)
                address = "";
            // Logs each bound address before it is shown.
            WriteLog.Print("address is "+ address);
            viewHolder.txtAddress.setText(address);
            ParseFile panoramaImageFile = null;
            if (houseObject.get("image0") != null) {
                panoramaImageFile = (ParseFile) houseObject.get("image0");
            }

            if (panoramaImageFile != null) {
                // The remote image shows the no_img placeholder while loading; a house without
                // "image0" gets no_img directly.
                Picasso.with(context).load(panoramaImageFile.getUrl()).placeholder(drawable).fit().centerCrop()
                        .into(viewHolder.houseImg);
            } else {
                Picasso.with(context).load(R.drawable.no_img).fit().centerCrop().into(viewHolder.houseImg);
            }

        } else {
            // Clears the house fields and image so a recycled row does not keep a previous house.
            viewHolder.txtPrice.setText("");
            viewHolder.txtCity.setText("");
            viewHolder.txtAddress.setText("");
            Picasso.with(context).load(R.drawable.no_img).fit().centerCrop().into(viewHolder.houseImg);
        }

        // Get Landlord User
        ParseFile imageFile = null;
        if(matchList.get(position).getParseUser("landlord") != null){
            // The landlord pointer is read as a ParseUser, and its "profileImage0" is cast to a
            // ParseFile. A missing landlord or picture leaves the file null.
            imageFile = (ParseFile)matchList.get(position).getParseUser("landlord").get("profileImage0");
        }
        if (imageFile != null) {
            Picasso.with(context).load(imageFile.getUrl()).fit().centerCrop()
                    .into(viewHolder.profileImg);
        }else{
            // The default picture is loaded whenever no landlord image exists, which replaces a
            // recycled row's earlier picture.
            Picasso.with(context).load(R.drawable.noprofileimage).fit().centerCrop()
                    .into(viewHolder.profileImg);
        }

        return convertView;
    }

    /**
     * Views are found once per inflated row; the lock overlay is a RelativeLayout that is toggled
     * on every bind.
     */
    private static class ViewHolder {
        ImageView  houseImg;
        CircleImageView profileImg;
        RelativeLayout layoutLock;
        TextView txtCity, txtAddress, txtPrice;
    }

}

/*
 * Lists the favourite houses stored in the "favoriteHouses" field of one parent ParseObject. Each
 * row shows the price with a per-month suffix, the landlord's full name, the surface area and
 * address, and the house's first image. The list is read once in the constructor. If the field is
 * missing, the list stays null and count stays 0, so getView is never called. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package nl.taltanor.RoomEasy.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class FavoritesAdapter extends BaseAdapter {

    Context context;
    String suffixPrice = "";
    Resources resources;
    int count;
    /**
     * The parent's "favoriteHouses" list as of construction; null when the field is absent.
     */
    List<ParseObject> favoriteHousesList;
    ParseObject parseObject;
    Drawable drawable;


    public FavoritesAdapter(Context context, ParseObject parseObject) {
        this.context = context;

        this.parseObject = parseObject;
        if(parseObject.get("favoriteHouses") != null)
            this.favoriteHousesList = parseObject.getList("favoriteHouses");

        if(favoriteHousesList != null)
            count = favoriteHousesList.size();
        else
            count = 0;
        resources = context.getResources();
        // Appended after the formatted price on every row.
        suffixPrice = resources.getString(R.string.per_month);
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
                    R.layout.cell_favorites, null);

            viewHolder = new ViewHolder();

            viewHolder.txtAddress = (TextView) convertView
                    .findViewById(R.id.address);
            viewHolder.txtName = (TextView) convertView
                    .findViewById(R.id.name);
            viewHolder.txtPrice = (TextView) convertView
                    .findViewById(R.id.price);
            viewHolder.houseImg = (CircleImageView) convertView
                    .findViewById(R.id.img);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ParseObject houseObject = favoriteHousesList.get(position);
        if(houseObject != null)
        {
            String price = null;

            if(houseObject.get("price") != null)
            {
                // Concatenation turns a price of any stored type into text before it is formatted.
                price = "" +	houseObject.get("price");

            }

            // A missing price gives an empty formatted part, so the row shows a space and then the
            // suffix. For a price of 750, the row shows 750 formatted in the house's "currency", a
            // space, then the per_month string.
            String formattedPrice = price == null ? "" : AppUtils.getFormattedPrice(price, houseObject.getString("currency"), context);
            String priceAmount = formattedPrice + " " + suffixPrice;

            viewHolder.txtPrice.setText(priceAmount);

            String username = null;

            if(houseObject.get("landlord") != null)
            {
                // The landlord pointer's full name is used; without a landlord the name field is
                // set to an empty text.
                username = "" + AppUtils.getFullName(houseObject.getParseObject("landlord"));
            }

            if(username == null)
                username = "";

            viewHolder.txtName.setText(username);

            String address = null;

            if(houseObject.get("address") != null)
            {
                address = "" +	houseObject.get("address");

            }

            if(address == null)
                address = "";

            WriteLog.Print("" + houseObject.get("landlord") +  " address is " + address);

            // getNonNullValue gives an empty text for a missing surface area.
            String surfaceArea = AppUtils.getNonNullValue(houseObject, "surfaceArea");
            WriteLog.Print(address + " surface area is " + surfaceArea);
            // fromHtml renders the 2 as a small superscript. With a surface area of 45, the text
            // reads "45 M² - " followed by the address.
            viewHolder.txtAddress.setText(Html.fromHtml(surfaceArea + " M<sup><small>2</small></sup> - " +	 address));
            ParseFile panoramaImageFile = null;
            if (houseObject.get("image0") != null) {
                panoramaImageFile = (ParseFile) houseObject.get("image0");
            }

            if (panoramaImageFile != null) {
                // The no_img placeholder shows while the remote image loads; without "image0" the
                // same drawable is loaded directly.
                Picasso.with(context).load(panoramaImageFile.getUrl()).placeholder(drawable).fit().centerCrop()
                        .into(viewHolder.houseImg);
            } else {
                Picasso.with(context).load(R.drawable.no_img).fit().centerCrop().into(viewHolder.houseImg);
            }

        }

        // "image0" is read again outside the null check, and when it is present it is loaded a
        // second time into the same view without a placeholder.
        ParseFile imageFile = (ParseFile) houseObject.get("image0");

        if (imageFile != null) {
            Picasso.with(context).load(imageFile.getUrl()).fit().centerCrop()
                    .into(viewHolder.houseImg);
        }

        return convertView;
    }

    /**
     * Views are looked up once per inflated row and reused through the row tag.
     */
    private static class ViewHolder {

        TextView txtName, txtCity, txtPrice, txtAddress;
        CircleImageView houseImg;

    }


}

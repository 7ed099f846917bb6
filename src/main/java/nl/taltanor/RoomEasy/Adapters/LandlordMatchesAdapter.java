/*
 * Shows a landlord's matches. Each match holds a "tenant" and a "house" pointer, and a row shows
 * the tenant's full name, city and profile picture with a round thumbnail of the house. Every bind
 * also converts the tenant to JSON through AppUtils and discards the result. Any JSONException
 * from that step is printed, so the row is still filled. The row count is fixed at construction
 * and is 0 for a null list. Rows are recycled through a ViewHolder in the view tag.
 */
package nl.taltanor.RoomEasy.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

import org.json.JSONException;

public class LandlordMatchesAdapter extends BaseAdapter {

    Context context;
    ArrayList<ParseObject> matchList;
    Drawable drawable;
    /**
     * Set from the list size only in the constructor; the default 0 stands for a null list.
     */
    int count;

    public LandlordMatchesAdapter(Context context, ArrayList<ParseObject> list) {
        this.context = context;
        this.matchList = list;
        if(matchList != null){
            count = matchList.size();
        }
        // Placeholder shown while a house image downloads.
        drawable = context.getResources().getDrawable(R.drawable.no_img);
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
                    R.layout.cell_landlord_matches, null);

            viewHolder = new ViewHolder();
            viewHolder.txtName = (TextView) convertView
                    .findViewById(R.id.name);
            viewHolder.txtCity = (TextView) convertView.findViewById(R.id.city);

            viewHolder.imgProfile = (ImageView) convertView.findViewById(R.id.user_img);
            viewHolder.houseImg = (CircleImageView) convertView
                    .findViewById(R.id.house_img);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both pointers come from the same match object. A null house is handled on its own below,
        // without emptying the tenant fields.
        ParseObject tenantParseObject = matchList.get(position).getParseObject("tenant");
        ParseObject houseParseObject = matchList.get(position).getParseObject("house");
        // The conversion result is not kept. JSON exceptions are printed so binding continues.
        try {
            AppUtils.parseObjectToJson(tenantParseObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Without a tenant the row is logged and emptied, so a recycled view keeps nothing of
        // another match.
        if (tenantParseObject != null) {

            viewHolder.txtName.setText(AppUtils.getFullName(tenantParseObject));

            // getNonNullValue gives an empty text for a missing city.
            viewHolder.txtCity.setText(AppUtils.getNonNullValue(tenantParseObject, "city"));

            // A tenant without "profileImage0" gets the noprofileimage drawable, which overwrites
            // a recycled row's previous picture.
            ParseFile imageFile = (ParseFile) tenantParseObject.get("profileImage0");

            if (imageFile != null){
                Picasso.with(context).load(imageFile.getUrl()).fit().centerCrop()
                        .into(viewHolder.imgProfile);
            } else {
                Picasso.with(context).load(R.drawable.noprofileimage).fit().centerCrop().into(viewHolder.imgProfile);
            }

            // Inside the tenant branch, a house that is missing, or that has no "image0", falls
            // back to no_img. Either way the thumbnail is always reset.
            if(houseParseObject != null){
                ParseFile houseImage = (ParseFile) houseParseObject.get("image0");
                if(houseImage != null){
                    Picasso.with(context).load(houseImage.getUrl()).placeholder(drawable).fit().centerCrop()
                            .into(viewHolder.houseImg);
                } else {
                    Picasso.with(context).load(R.drawable.no_img).fit().centerCrop().into(viewHolder.houseImg);
                }
            } else {
                Picasso.with(context).load(R.drawable.no_img).fit().centerCrop().into(viewHolder.houseImg);
            }
        }else{
            WriteLog.Print("tenant object was null");
            viewHolder.txtName.setText("");
            viewHolder.txtCity.setText("");
            Picasso.with(context).load(R.drawable.noprofileimage).fit().centerCrop().into(viewHolder.imgProfile);
            Picasso.with(context).load(R.drawable.no_img).fit().centerCrop().into(viewHolder.houseImg);
        }
        return convertView;
    }

    /**
     * Views are looked up once per inflated row. The house image is round, and the profile picture
     * is a plain ImageView.
     */
    private static class ViewHolder {
        TextView txtName, txtCity ;
        CircleImageView houseImg;
        ImageView imgProfile;
    }

}

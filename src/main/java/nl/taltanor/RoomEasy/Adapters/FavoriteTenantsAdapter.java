/*
 * Feeds a ListView with favourite tenants, showing each tenant's full name and first profile
 * picture. The row count is fixed in the constructor, 0 for a null list. clear() is the only way
 * the count changes: it empties the list and then notifies the view. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag, and it binds inside a try block so that a failure on
 * one row is printed instead of thrown.
 */
package nl.taltanor.RoomEasy.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

public class FavoriteTenantsAdapter extends BaseAdapter {

    Context context;
    String suffixPrice = "";
    Resources resources;
    /**
     * Read by getCount; kept in step with the list only by the constructor and clear().
     */
    int count;
    Drawable drawable;

    private List<ParseObject> favoriteTenantsList;


    public FavoriteTenantsAdapter(Context context, List<ParseObject> list) {
        this.context = context;

        this.favoriteTenantsList = list;
        if(favoriteTenantsList != null)
            count = favoriteTenantsList.size();
        else
            count = 0;
        resources = context.getResources();
        suffixPrice = resources.getString(R.string.per_month);
        // Used as the placeholder while a tenant's profile image downloads.
        drawable = resources.getDrawable(R.drawable.no_img);
    }

    /**
     * Sets count to 0 before notifying, so the view asks for no rows. The list cleared is the
     * caller's own list object, because the reference is shared.
     */
    public void clear() {
        count = 0;
        if (favoriteTenantsList != null) {
            favoriteTenantsList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the tenant object.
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
            // A new row is inflated only when there is no view to recycle, and its views are
            // looked up once and kept in the tag.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cell_t_favourites, null);

            viewHolder = new ViewHolder();
            viewHolder.txtName = (TextView) convertView
                    .findViewById(R.id.name);

            viewHolder.profileImg = (CircleImageView) convertView
                    .findViewById(R.id.img);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding is printed, and the row is returned with whatever was set
        // before the failure.
        try {

            ParseObject parseTenantObject = favoriteTenantsList.get(position);
            if (parseTenantObject != null) {

                String name = "" + AppUtils.getFullName(parseTenantObject);

                if (name == null)
                    name = "";

                viewHolder.txtName.setText(name);

                ParseFile imageFile = null;
                // Only "profileImage0" is used; tenants without it get the default picture.
                if (parseTenantObject.get("profileImage0") != null) {
                    imageFile = (ParseFile) parseTenantObject.get("profileImage0");
                }

                if (imageFile != null) {
                    // A remote image shows the no_img placeholder while it loads; a tenant without
                    // one gets the noprofileimage drawable.
                    Picasso.with(context).load(imageFile.getUrl()).fit().centerCrop()
                            .placeholder(drawable)
                            .into(viewHolder.profileImg);
                } else {
                    Picasso.with(context).load(R.drawable.noprofileimage).fit().centerCrop()
                            .into(viewHolder.profileImg);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView txtName;

        CircleImageView profileImg;

    }

}

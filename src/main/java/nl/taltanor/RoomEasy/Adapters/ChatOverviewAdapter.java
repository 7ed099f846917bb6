/*
 * Shows one row per chat conversation, each a Parse object that points to a landlord, a tenant and
 * a house. For each row it shows the last two messages, the other party's name and picture, and
 * the house's surface area and address. Text fields are read through AppUtils.getNonNullValue. The
 * isLandlord flag chosen at construction decides which side counts as the other party.
 */
package nl.taltanor.RoomEasy.Adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class ChatOverviewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ParseObject> chatOverviewList;
    private boolean isLandlord;
    /**
     * Key of the other party's user on the chat object: "tenant" when the viewer is a landlord,
     * "landlord" otherwise.
     */
    private final String role;

    public ChatOverviewAdapter(Context context, ArrayList<ParseObject> chatOverviewList,boolean isLandlord) {
        this.context = context;
        this.chatOverviewList = chatOverviewList;
        this.isLandlord=isLandlord;
        if(isLandlord)
            role= "tenant";
        else
            role="landlord";
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return chatOverviewList == null ? 0 : chatOverviewList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the chat object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Child views are looked up only when a row is first inflated; recycled rows get them back
        // from the tag.
        if (convertView == null) {
           convertView = LayoutInflater.from(context).inflate(R.layout.cell_chat_overview_new, null);
            viewHolder = new ViewHolder();
            viewHolder.txtAddress = (TextView) convertView
                    .findViewById(R.id.address);
            viewHolder.txtCity= (TextView) convertView.findViewById(R.id.city);
            viewHolder.txtName= (TextView) convertView.findViewById(R.id.name);
            viewHolder.txtChatMsg1= (TextView) convertView.findViewById(R.id.sender_msg);
            viewHolder.txtChatMsg2= (TextView) convertView.findViewById(R.id.reciver_msg);
            viewHolder.imgProfile= (ImageView) convertView.findViewById(R.id.img);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ParseObject chat = chatOverviewList.get(position);
        //first name of landlord
        String landlordFirstName = AppUtils.getNonNullValue(chat.getParseUser("landlord"), "firstName");
        //first name of tenant
        String tenantFirstName = AppUtils.getNonNullValue(chat.getParseUser("tenant"), "firstName");
        // Both first names are only written to the log; the name on screen comes from the other
        // party's user further down.
        WriteLog.Print("firstname landlord " + landlordFirstName);
        WriteLog.Print("lastname tenant " + tenantFirstName);
        //last and second last message
        String lastMessage=AppUtils.getNonNullValue(chat,"lastMessage");
        String secondLastMessage=AppUtils.getNonNullValue(chat,"secondLastMessage");
        WriteLog.Print("chat1 chat " + lastMessage);
        WriteLog.Print("chat2 tenant " + secondLastMessage);
        //set chat
        if (lastMessage != null && lastMessage.length() > 0) {
            // A null or empty last message hides its line instead of showing a blank one; the
            // second-last message below follows the same rule on its own, so a chat with one
            // message shows a single line.
            viewHolder.txtChatMsg1.setText(lastMessage);
            viewHolder.txtChatMsg1.setVisibility(View.VISIBLE);
        } else
            viewHolder.txtChatMsg1.setVisibility(View.GONE);

        if (secondLastMessage != null && secondLastMessage.length() > 0) {
            viewHolder.txtChatMsg2.setText(secondLastMessage);
            viewHolder.txtChatMsg2.setVisibility(View.VISIBLE);
        } else
            viewHolder.txtChatMsg2.setVisibility(View.GONE);

        //set profile image for tenant or landlord whosoever is contacting
        if (chat != null && chat.getParseUser(role) != null) {
            // The image is read from the other party's "profileImage0" file; without a URL the
            // default picture is loaded.
            ParseFile file = (ParseFile) chat.getParseUser(role).get("profileImage0");
            // The name comes from AppUtils.getFullName for the same user whose picture is loaded
            // below.
            viewHolder.txtName.setText(AppUtils.getFullName(chat.getParseUser(role)));
            if (file != null && file.getUrl() != null) {

                // fit and centerCrop scale the picture to fill the image view and crop whatever
                // overflows.
                Picasso.with(context).load(file.getUrl()).fit()
                        .centerCrop().into(viewHolder.imgProfile);
            } else {
                Picasso.with(context).load(R.drawable.noprofileimage).fit()
                        .centerCrop().into(viewHolder.imgProfile);
            }
        }
        //address and surface area
        String address = AppUtils.getNonNullValue(chat.getParseObject("aboutHouse"), "address");
        // Both values come from the house object the chat points to under "aboutHouse".
        String surfaceArea = AppUtils.getNonNullValue(chat.getParseObject("aboutHouse"), "surfaceArea");
        WriteLog.Print(address+" surface area is "+surfaceArea);
        // With surfaceArea "25" and address "Main Street 1" this renders "25 M² - Main Street 1":
        // Html.fromHtml draws the 2 as a small superscript.
        viewHolder.txtAddress.setText(Html.fromHtml(surfaceArea+" M<sup><small>2</small></sup>"+" - "+address));
        return convertView;
    }

    private static class ViewHolder {
        TextView txtAddress,txtCity,txtName,txtChatMsg1,txtChatMsg2;
        ImageView imgProfile;
    }
}

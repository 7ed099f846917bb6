/*
 * Fills a chat list with one row per message; each row holds both a sent and a received layout,
 * and only one of them is shown. A message counts as sent when its sender id equals, ignoring
 * case, the senderId given to the constructor. Avatars come from the static avatarImgs map on
 * ChatDetailActivity, keyed by sender id. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package nl.taltanor.RoomEasy.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nl.taltanor.RoomEasy.Activities.ChatDetailActivity;
import nl.taltanor.RoomEasy.Models.ChatObject;
import nl.taltanor.RoomEasy.R;
import nl.taltanor.RoomEasy.Utils.AppUtils;
import nl.taltanor.RoomEasy.Utils.WriteLog;

public class ChatAdapter extends BaseAdapter {
    Context context;
    /**
     * Stays an empty list when the constructor receives null, so getCount returns 0 instead of
     * failing.
     */
    ArrayList<ChatObject> chatList = new ArrayList<ChatObject>();
    /**
     * Id of the current user; messages with this sender id appear on the sent side.
     */
    String senderId;
    public ChatAdapter(Context context,ArrayList<ChatObject> chatList,String senderId) {
        this.context=context;
        if(chatList!=null)
        this.chatList=chatList;
        this.senderId=senderId;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the message; code that needs the message reads
        // chatList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder stored in their tag, so the views found here serve later positions too.
        if(convertView==null){
            viewHolder = new ViewHolder();
          convertView = LayoutInflater.from(context).inflate(R.layout.cell_chat_detail, null);
            viewHolder.txtChatMsgFrom = (TextView) convertView .findViewById(R.id.chat_msg_sender);
            viewHolder.txtChatMsgTo = (TextView) convertView	.findViewById(R.id.chat_msg_receiver);
            viewHolder.txtDateTime = (TextView) convertView.findViewById(R.id.date_time);
            viewHolder.senderLayout=(RelativeLayout)convertView.findViewById(R.id.sender_layout);
            viewHolder.receiverLayout=(RelativeLayout)convertView.findViewById(R.id.receiver_layout);
            viewHolder.fromImg=(ImageView)convertView.findViewById(R.id.sender_img);
            viewHolder.toImg=(ImageView)convertView.findViewById(R.id.receiver_img);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        ChatObject message=chatList.get(position);
        WriteLog.Print(senderId+" ===== "+message.getSenderId());
        if(message.getSenderId().equalsIgnoreCase(senderId)) {
            viewHolder.senderLayout.setVisibility(View.VISIBLE);
            viewHolder.receiverLayout.setVisibility(View.GONE);
            viewHolder.txtChatMsgFrom.setText(message.getMsg());
            // The avatar is loaded only when the map holds a non-empty URL for this user;
            // otherwise the image view is not touched.
            if(ChatDetailActivity.avatarImgs.containsKey(senderId)&&ChatDetailActivity.avatarImgs.get(senderId)!=null&&ChatDetailActivity.avatarImgs.get(senderId).length()>0){
                Picasso.with(context).load(ChatDetailActivity.avatarImgs.get(senderId)).fit().centerCrop()
                        .into(viewHolder.fromImg);
            }
        }
        else {
            viewHolder.txtChatMsgTo.setText(message.getMsg());
            viewHolder.senderLayout.setVisibility(View.GONE);
            viewHolder.receiverLayout.setVisibility(View.VISIBLE);
            // A received message without a usable avatar URL gets the default no-profile picture.
            if (message.getSenderId() != null && ChatDetailActivity.avatarImgs.containsKey(message.getSenderId()) && ChatDetailActivity.avatarImgs.get(message.getSenderId()) != null && ChatDetailActivity.avatarImgs.get(message.getSenderId()).length() > 0) {
                Picasso.with(context).load(ChatDetailActivity.avatarImgs.get(message.getSenderId())).fit().centerCrop()
                        .into(viewHolder.toImg);
            } else {
                Picasso.with(context).load(R.drawable.noprofileimage).fit().centerCrop().into(viewHolder.toImg);
            }
        }
        // The date shows on the first row and on any message whose showDate flag is set; its text
        // is the message's creation time in milliseconds, formatted by AppUtils.
        if (message.showDate || position == 0) {
            viewHolder.txtDateTime.setVisibility(View.VISIBLE);
            viewHolder.txtDateTime.setText(AppUtils.getFormattedDate(context, message.getCreatedAt().getTime()));
        } else {
            viewHolder.txtDateTime.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
      public   TextView txtChatMsgFrom,txtChatMsgTo,txtDateTime;
        RelativeLayout senderLayout,receiverLayout;
        ImageView fromImg,toImg;
    }
}

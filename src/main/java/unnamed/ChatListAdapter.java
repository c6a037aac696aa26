package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.volley.toolbox.ImageLoader;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.broex.BroexApp;
import in.oku.entity.ChatEntity;
import in.oku.entity.MessageEntity;

import java.util.ArrayList;

/**
 * Chat list for a ListView. Each row shows the peer's avatar, last message, time and unread count,
 * plus an icon for the latest stored message.
 */
public class ChatListAdapter extends BaseAdapter {

    private ArrayList<ChatEntity> chats;
    private Context context;
    private ImageLoader imageLoader;

    @Override
    public Object getItem(int position) {
        return getChat(position);
    }

    public ChatListAdapter(Context context, ArrayList<ChatEntity> chats, ImageLoader imageLoader) {
        this.context = context;
        this.chats = chats;
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatListAdapter.ChatViewHolder viewHolder;
        // Views are looked up once per inflated row and kept in its tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_list, parent, false);
            viewHolder = new ChatListAdapter.ChatViewHolder();
            viewHolder.avatar = convertView.findViewById(R.id.avatar);
            viewHolder.nameText = convertView.findViewById(R.id.txtChatName);
            viewHolder.subtitleText = convertView.findViewById(R.id.txtDescription);
            viewHolder.messageText = convertView.findViewById(R.id.txtMessage);
            viewHolder.timeText = convertView.findViewById(R.id.txtTime);
            viewHolder.unreadBadge = convertView.findViewById(R.id.txtUnreadBadge);
            viewHolder.statusIcon = convertView.findViewById(R.id.imgStatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatListAdapter.ChatViewHolder) convertView.getTag();
        }

        ChatEntity chat = getChat(position);

        if (chat != null) {
            LetterAvatarDrawable defaultImage = LetterAvatarDrawable.ofName(chat.getUserName());
            viewHolder.avatar.setDefaultImageResId(defaultImage);
            String imageUrl = context.getResources().getString(R.string.dp_base_url) + AppUtils.buildDpImagePath(chat.getUserId());
            viewHolder.avatar.setImageUrl(imageUrl, imageLoader);
            viewHolder.avatar.setErrorImageResId(defaultImage);
            viewHolder.nameText.setText(chat.getUserName());
            viewHolder.messageText.setText(chat.getMessage());
            viewHolder.timeText.setText(TimeUtils.formatDate(chat.getChatTimestamp()));

            // The latest message is read from the store on every getView call, keyed by the chat's
            // user id.
            MessageEntity lastMessage = ChatMessageStore.getLatestMessage(BroexApp.getAppContext(), chat.getUserId());

            // Mime is checked before direction, so property and image messages get their icons
            // whatever the direction. getMime() must not return null. With no stored message the
            // icon keeps whatever the recycled row showed.
            if (lastMessage != null && lastMessage.getMime().equals("prop")) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setImageResource(R.drawable.oku_building_grew);
            } else if (lastMessage != null && (lastMessage.getMime().equals("img/jpg") || lastMessage.getMime().equals("img/jpeg"))) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setImageResource(R.drawable.ic_image_chat_list);
            }
            else if (lastMessage != null && "in".equals(chat.getDir())) {
                viewHolder.statusIcon.setVisibility(View.GONE);
            } else if (lastMessage != null && "out".equals(chat.getDir())) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                // Outgoing messages pick an icon by delivery status. A status outside the listed
                // values leaves the previous icon.
                if(lastMessage.getStatus() == -1 ||lastMessage.getStatus() == -2)
                {
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_mla_grey);
                }
                else if(lastMessage.getStatus() == MessageEntity.SERVER_TO_CLIENT)
                {
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_grew_tick_mla);
                }
                else if(lastMessage.getStatus() == MessageEntity.CLIENT_TO_CLIENT)
                {
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_grew_tick_blue);
                }
                else if(lastMessage.getStatus() == MessageEntity.READ)
                {
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_grew_delivered);
                }
                else if(lastMessage.getStatus() == -3)
                {
                    viewHolder.statusIcon.setImageResource(2131231019);
                }
            }

            // getUnRead() must not return null, since the comparison unboxes it.
            Integer unRead = chat.getUnRead();
            if (unRead > 0) {
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.btnGreen));
                viewHolder.unreadBadge.setVisibility(View.VISIBLE);
                // Counts above 99 are shown as "99+".
                if(unRead > 99){
                    viewHolder.unreadBadge.setText("99+");
                }
                else {
                    viewHolder.unreadBadge.setText(unRead.toString());
                }
            } else {
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.greyText300));
                viewHolder.unreadBadge.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    public ChatEntity getChat(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    static class ChatViewHolder {
        OkuRoundNetworkImage avatar;
        TextView nameText;
        TextView subtitleText;
        TextView messageText;
        TextView timeText;
        TextView unreadBadge;
        ImageView statusIcon;
    }

}

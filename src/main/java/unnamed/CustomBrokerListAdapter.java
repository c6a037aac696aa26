/*
 * Binds a list of network brokers to rows that show an avatar, name, degree, rating, recognition
 * count and an optional custom line, and handles taps on each row's profile, chat, call and
 * custom-text views. getView inflates a row once and caches its widgets in a
 * CustomBrokerViewHolder stored as the view's tag. Each bind installs new anonymous listeners that
 * capture the bound broker, replacing those left by the row's previous broker. The broker's phone
 * serves as its identity for the own-row check, the avatar path, the profile and chat ids and the
 * dialed number.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import com.android.volley.toolbox.ImageLoader;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.broex.OkuBrokerPage;
import in.oku.broex.OkuMessageActivity;
import in.oku.entity.ChatEntity;
import in.oku.entity.CustomBrokerEntity;

import java.util.ArrayList;

public class CustomBrokerListAdapter extends BaseAdapter{
    private Context context;
    /**
     * Held by reference, not copied; positions index straight into the caller's list.
     */
    private ArrayList<CustomBrokerEntity> brokers;
    private ImageLoader imageListener;
    /**
     * Sent as the sourceScreen value with each call request made from a row.
     */
    private String source="myNetwork";
    public CustomBrokerListAdapter(Context context,ArrayList<CustomBrokerEntity> brokers,
                                   ImageLoader imageListener) {
        this.context = context;
        this.brokers = brokers;
        this.imageListener=imageListener;
    }

    @Override
    public int getCount() {
        return brokers.size();
    }

    @Override
    public Object getItem(int position) {
        return getBroker(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so nothing should rely on item ids to tell brokers apart.
        return 0;
    }

    public CustomBrokerEntity getBroker(int position) {
        return brokers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomBrokerViewHolder customBrokerViewHolder;
        // First let's verify the convertView is not null
        if (convertView == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater
                    .inflate(R.layout.my_network_broker_list_item, parent, false);

            // Widgets are looked up once here and then reused through the holder for every later
            // bind of this row.
            customBrokerViewHolder=new CustomBrokerViewHolder();
            customBrokerViewHolder.image =  convertView.findViewById(R.id.round_broker_image);
            customBrokerViewHolder.name = convertView.findViewById(R.id.network_name_text);
            customBrokerViewHolder.degree = convertView.findViewById(R.id.tv_network_degree);
            customBrokerViewHolder.customText = convertView.findViewById(R.id.tv_custom);
            customBrokerViewHolder.profileLayout=convertView.findViewById(R.id.network_profile);
            customBrokerViewHolder.ratingBar =  convertView
                    .findViewById(R.id.ratingBox);
            customBrokerViewHolder.reocgnisedBY =  convertView.findViewById(R.id.network_recogniz);

            customBrokerViewHolder.chatButton = convertView.findViewById(R.id.whatsAppimage);
            customBrokerViewHolder.callButton = convertView.findViewById(R.id.network_call_button);

            customBrokerViewHolder.actions=convertView.findViewById(R.id.actions);
            customBrokerViewHolder.customLayout=convertView.findViewById(R.id.custom_layout);
            convertView.setTag(customBrokerViewHolder);

        } else {
            customBrokerViewHolder = (CustomBrokerViewHolder) convertView.getTag();

        }

        // Declared final so the click listeners created below can capture this row's broker.
        final CustomBrokerEntity broker = getBroker(position);

        if (broker != null) {
            String phoneNo = PrefDataHandler.getInstance().getPrefs().getString("phone","");

            // The actions row is hidden when the broker's phone equals the number stored under the
            // "phone" preference. Both branches set visibility, so a recycled row is reset.
            if(broker.getPhone().equals(phoneNo))
            {
                customBrokerViewHolder.actions.setVisibility(View.GONE);
            }
            else {
                customBrokerViewHolder.actions.setVisibility(View.VISIBLE);
            }

            // The letter avatar from the name is the placeholder while the image loads and the
            // fallback if loading fails. The URL is the file-read base string resource plus the
            // path built from the phone.
            LetterAvatarDrawable drawable = LetterAvatarDrawable.ofName(broker.getName());

            customBrokerViewHolder.image.setDefaultImageResId(drawable);
            customBrokerViewHolder.image.setImageUrl(context.getResources().getString(R.string.oku_application_fileread_api) +
                    AppUtils.buildDpImagePath(broker.getPhone()), imageListener);

            customBrokerViewHolder.image.setErrorImageResId(drawable);

            customBrokerViewHolder.name.setText(broker.getName());

            try {
                // A rate value of "-1" hides the rating bar and its icon. If parsing fails or the
                // value is null, the exception is logged and the bar and its icon are hidden.
                if (!"-1".equals(broker.getRateValue())) {

                    customBrokerViewHolder.ratingBar.setVisibility(View.VISIBLE);
                    customBrokerViewHolder.ratingBar.setRating(Float
                            .parseFloat(broker.getRateValue()));
                    ImageView ratingIcon=convertView.findViewById(R.id.rating_icon);
                    ratingIcon.setVisibility(View.VISIBLE);
                } else {
                    customBrokerViewHolder.ratingBar.setVisibility(View.GONE);
                    ImageView ratingIcon=convertView.findViewById(R.id.rating_icon);
                    ratingIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                customBrokerViewHolder.ratingBar.setVisibility(View.GONE);
                convertView.findViewById(R.id.rating_icon).setVisibility(View.GONE);
            }

            // Shown as given, so a value of 5 reads "5 Recognitions".
            customBrokerViewHolder.reocgnisedBY.setText(broker.getRecognised_by()
                    + " Recognitions");
            // Adds an ordinal suffix to the int degree: 0 shows nothing, 1, 2 and 3 become 1st,
            // 2nd and 3rd, and any other value, such as 4, becomes 4th.
            if(broker.getDegree()==0)
            {
                customBrokerViewHolder.degree.setText("");
            }
            else if(broker.getDegree()==1)
            {
                customBrokerViewHolder.degree.setText(String.valueOf(broker.getDegree())+"st");
            }
            else if(broker.getDegree()==2)
            {
                customBrokerViewHolder.degree.setText(String.valueOf(broker.getDegree())+"nd");
            }
            else if(broker.getDegree()==3)
            {
                customBrokerViewHolder.degree.setText(String.valueOf(broker.getDegree())+"rd");
            }
            else
            {
                customBrokerViewHolder.degree.setText(String.valueOf(broker.getDegree())+"th");
            }

            // The custom line shows only when its text is non-empty. Otherwise its whole layout is
            // hidden, which is set on every bind so recycled rows are reset.
            if(!TextUtils.isEmpty(broker.getCustom())) {
                customBrokerViewHolder.customLayout.setVisibility(View.VISIBLE);
                customBrokerViewHolder.customText.setText(broker.getCustom());
            }
            else
            {
                customBrokerViewHolder.customLayout.setVisibility(View.GONE);
            }

            // Tapping the custom text opens broker.getDl() with ACTION_VIEW, leaving the system to
            // pick an app that handles that URI.
            customBrokerViewHolder.customText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(broker.getDl()));
                    context.startActivity(intent);
                }
            });

            // Opens the broker page with plain startActivity, so no result comes back, and tags
            // the source as customBrokerList. RECOGNIZED_BY goes in as the entity's int with no
            // parsing. The context must be an Activity here, because it is cast to one for the
            // slide transition, which has to follow startActivity.
            customBrokerViewHolder.profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle mbundle = new Bundle();

                    mbundle.putString("user_id", broker.getPhone());
                    mbundle.putString("USER_NAME", broker.getName());
                    mbundle.putInt("RECOGNIZED_BY", broker.getRecognised_by());
                    mbundle.putString("USER_CITY", broker.getDl());
                    mbundle.putString("USER_RATING", broker.getRateValue());
                    mbundle.putString("source", "customBrokerList");
                    Intent nintent=new Intent(context,OkuBrokerPage.class);
                    nintent.putExtras(mbundle);

                    context.startActivity(nintent);
                    Activity ac = (Activity) context;
                    ac.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

                }
            });

            // Opens the chat screen with a new ChatEntity for this broker's phone, stamped with
            // the current time and zero unread. The "initial" flag is added only when
            // AppState.citySuggestions is non-null and does not contain the phone.
            customBrokerViewHolder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatEntity chatEntity = new ChatEntity();
                    chatEntity.setUserId(broker.getPhone());
                    chatEntity.setUserName(broker.getName());
                    chatEntity.setChatTimestamp(TimeUtils.now());
                    chatEntity.setUnRead(0);
                    Intent whatsAppIntet = new Intent(context,
                            OkuMessageActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelable("entity", chatEntity);

                    bundle1.putString("source", "brokerSearch");
                    if(AppState.citySuggestions!=null)
                    {
                        if(!AppState.citySuggestions.contains(broker.getPhone()))
                        {
                            bundle1.putBoolean("initial",true);
                        }

                    }
                    whatsAppIntet.putExtras(bundle1);
                    context.startActivity(whatsAppIntet);
                    Activity chatActivity = (Activity) context;
                    chatActivity.overridePendingTransition(R.anim.anim_slide_in_left,
                            R.anim.anim_slide_out_left);

                }
            });

            // Passes the phone, an "Out Call" label and a bundle naming this screen and
            // /v1/logCall to MessageFactory.sendCall. It then opens the dialer pre-filled with "+"
            // and the phone, so 15551234 becomes tel:+15551234. This handler starts the dialer
            // through the context directly, without casting to Activity.
            customBrokerViewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(broker!=null) {

                        String number = broker.getPhone();
                        Bundle bundle=new Bundle();
                        bundle.putString("sourceScreen",source );
                        bundle.putString("api_name","/v1/logCall" );
                        MessageFactory.sendCall(context,number,"Out Call",bundle,"","","");
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:+" + number));
                        context.startActivity(intent);
                    }

                }
            });
        }

        return convertView;
    }



    /**
     * Caches one row's widgets. getView fills the fields right after inflating and reads them on
     * every later bind.
     */
    static class CustomBrokerViewHolder {
        TextView name;
        TextView degree;
        TextView customText;
        RatingBar ratingBar;
        TextView reocgnisedBY;
        Button chatButton;
        Button callButton;
        LinearLayout actions;
        OkuRoundNetworkImage image;
        LinearLayout profileLayout;
        LinearLayout customLayout;
    }
}

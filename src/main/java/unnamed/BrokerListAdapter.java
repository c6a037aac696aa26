/*
 * Binds a list of broker entries to rows that show an avatar, name, city, rating, connection
 * degree and recognition count, and handles taps on each row's call, chat and profile views.
 * getView inflates a row once, caches its widgets in a BrokerViewHolder stored as the view's tag,
 * and on every bind writes the row position into the tags of the three clickable views. The
 * adapter is the one click listener for those views: onClick reads the position back from the tag,
 * looks the broker up in the shared list and branches on the view id. The context must be an
 * Activity, because every click path casts it to one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import in.oku.broex.OkuBrokerPage;
import in.oku.broex.OkuMessageActivity;
import in.oku.entity.BrokerEntity;
import in.oku.entity.ChatEntity;
import in.oku.imagecache.OkuNetworkImage;

import java.util.ArrayList;

public class BrokerListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Held by reference, not copied, so positions index straight into the caller's list and
     * onClick reads the same list that getView bound.
     */
    private ArrayList<BrokerEntity> brokers;
    /**
     * Volley loader handed to each row's network image to fetch the avatar.
     */
    private ImageLoader imageListener;
    /**
     * Passed as the sourceScreen value in the bundle given to MessageFactory.sendCall.
     */
    private String source = "brokerSearch";

    public BrokerListAdapter(Context context,ImageLoader imageListener,
                             ArrayList<BrokerEntity> brokers) {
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

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; getItem goes through here,
     * while getView and onClick index the list directly.
     */
    public BrokerEntity getBroker(int position) {
        return brokers.get(position);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrokerViewHolder brokerViewHolder;
        // First let's verify the convertView is not null
        if (convertView == null) {
            // This a new view we inflate the new layout
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater
                    .inflate(R.layout.broker_list_item, parent, false);
            // Now we can fill the layout with the right values
            TextView degreeText=convertView.findViewById(R.id.tv_degree);
            OkuNetworkImage brokerImage = (OkuNetworkImage) convertView.findViewById(R.id.broker_image);
            TextView nameText = (TextView) convertView.findViewById(R.id.Adapter_Name_text);
            TextView cityText = (TextView) convertView.findViewById(R.id.Adapter_City_text);
            RatingBar ratingBar = (RatingBar) convertView
                    .findViewById(R.id.ratingBox);
            TextView reocgnisedBy = (TextView) convertView.findViewById(R.id.recogniz);
            Button Call = (Button) convertView.findViewById(R.id.call_Button);
            LinearLayout profile=convertView.findViewById(R.id.profile);
            Button Chat = (Button) convertView.findViewById(R.id.whatsAppimage);
            // Listeners are attached only when a row is inflated. Because the adapter is the
            // listener and finds the broker through each view's tag, a recycled row needs only its
            // tags refreshed, not new listeners.
            Chat.setOnClickListener(this);
            profile.setOnClickListener(this);
            Call.setOnClickListener(this);
            LinearLayout actions=convertView.findViewById(R.id.actions);
            brokerViewHolder = new BrokerViewHolder(convertView, brokerImage,
                    nameText, cityText, ratingBar, reocgnisedBy,degreeText,Call,profile,Chat,actions);
            // The holder is stored as the row's tag so the recycled branch can skip every
            // findViewById.
            convertView.setTag(brokerViewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object
            // from tag
            brokerViewHolder = (BrokerViewHolder) convertView.getTag();

        }

        BrokerEntity broker = brokers.get(position);

        if (broker != null) {

            String phoneNo = PrefDataHandler.getInstance().getPrefs().getString("phone","");
            // The actions row is hidden when the broker id equals the number stored under the
            // "phone" preference. Both branches set visibility so a row hidden for one broker is
            // shown again when it is recycled for another.
            if(broker.getId().equals(phoneNo))
            {
                brokerViewHolder.actions.setVisibility(View.GONE);
            }
            else {
                brokerViewHolder.actions.setVisibility(View.VISIBLE);
            }

            // Positions are rewritten on every bind because the same views are reused for
            // different rows; onClick parses these tags to find the broker.
            brokerViewHolder.profileLayout.setTag(position);
            brokerViewHolder.callButton.setTag(position);
            brokerViewHolder.chatButton.setTag(position);

            // The letter avatar built from the name is both the placeholder while the image loads
            // and the fallback if the load fails.
            LetterAvatarDrawable drawable = LetterAvatarDrawable.ofName(broker.getName());
            brokerViewHolder.image.setDefaultImageResId(drawable);
            // The image URL is the file-read base string resource followed by the path
            // AppUtils.buildDpImagePath gives for the broker id.
            brokerViewHolder.image.setImageUrl(context.getResources().getString(R.string.oku_application_fileread_api) + AppUtils.buildDpImagePath(broker.getId()), imageListener);

            brokerViewHolder.image.setErrorImageResId(drawable);
            brokerViewHolder.name.setText(broker.getName());
            try {
                // A rate value of "-1" hides the rating bar and its icon. Any other value is
                // parsed as a float. If parsing fails, or the value is null, the exception is
                // logged and the bar and its icon are hidden.
                if (!"-1".equals(broker.getRateValue())) {
                    brokerViewHolder.ratingBar.setVisibility(View.VISIBLE);
                    brokerViewHolder.ratingBar.setRating(Float
                            .parseFloat(broker.getRateValue()));
                    ImageView ratingIcon=convertView.findViewById(R.id.rating_icon);
                    ratingIcon.setVisibility(View.VISIBLE);
                } else {
                    brokerViewHolder.ratingBar.setVisibility(View.GONE);
                    ImageView ratingIcon=convertView.findViewById(R.id.rating_icon);
                    ratingIcon.setVisibility(View.GONE);
                }
            }
                catch (Exception e) {
                    e.printStackTrace();
                    brokerViewHolder.ratingBar.setVisibility(View.GONE);
                    convertView.findViewById(R.id.rating_icon).setVisibility(View.GONE);
                }


            // The degree string gets an English ordinal suffix: "0" shows nothing, "1" becomes
            // "1st", "2" becomes "2nd", "3" becomes "3rd", and any other value, such as "4", gets
            // "th".
            String degree=broker.getDegree();
            if(degree.equals("0"))
            {
                brokerViewHolder.degree.setText("");
            }
            else if(degree.equals("1"))
            {
                brokerViewHolder.degree.setText(degree+"st");
            }
            else if(degree.equals("2"))
            {
                brokerViewHolder.degree.setText(degree+"nd");
            }
            else if(degree.equals("3"))
            {
                brokerViewHolder.degree.setText(degree+"rd");
            }
            else
            {
                brokerViewHolder.degree.setText(degree+"th");
            }

            brokerViewHolder.city.setText(broker.getCity());

            // The count is shown as given, so a value of 12 reads "12 Recognitions".
            brokerViewHolder.reocgnisedBY.setText(broker.getRecognisedBy()
                    + " Recognitions");
        }

        return convertView;
    }

    /**
     * Caches a row's widgets so that binding avoids repeated lookups. getView reads the
     * package-private fields directly.
     */
    static class BrokerViewHolder {
        TextView name;
        TextView city;
        TextView reocgnisedBY;
        TextView degree;
        Button chatButton;
        Button callButton;
        RatingBar ratingBar;
        OkuNetworkImage image;
        LinearLayout actions;
        LinearLayout profileLayout;

        public BrokerViewHolder(View base, OkuNetworkImage image,
                                TextView name, TextView city, RatingBar ratingBar,
                                TextView reocgnisedBY,TextView degree,Button callButton,LinearLayout profile,Button chat,LinearLayout actions) {
            super();
            this.chatButton=chat;
            this.image = image;
            this.name = name;
            this.city = city;
            this.ratingBar = ratingBar;
            this.reocgnisedBY = reocgnisedBY;
            this.degree = degree;
            this.callButton=callButton;
            this.profileLayout=profile;
            this.actions=actions;

        }

    }


    @Override
    public void onClick(View view) {
        // The tag holds the position set in getView, so a click resolves to the broker currently
        // bound to that row.
        int tag = Integer.parseInt(view.getTag().toString());
        BrokerEntity brokerEntity = brokers.get(tag);
        switch (view.getId()) {

            // Passes the broker id, an "Out Call" label and a bundle naming this screen and the
            // /v1/logCall api to MessageFactory.sendCall. It then opens the dialer with the id
            // prefixed by "+", so an id of 15551234 fills tel:+15551234. ACTION_DIAL only fills in
            // the number and leaves placing the call to the user.
            case R.id.call_Button:

                Bundle bundle=new Bundle();
                bundle.putString("sourceScreen",source );
                bundle.putString("api_name","/v1/logCall" );
                MessageFactory.sendCall(context,brokerEntity.getId(),"Out Call",bundle,"","","");
                Intent intent = new Intent(Intent.ACTION_DIAL);

                // Set the data for the intent as the phone number.
                intent.setData(Uri.parse("tel:+"+brokerEntity.getId()));
                Activity dialActivity = (Activity) context;
                dialActivity.startActivity(intent);
                // Starts the intent on the default dialer passing in the intent.

                break;

            // Opens the chat screen with a new ChatEntity for this broker, stamped with the
            // current time and zero unread. The "initial" flag is added only when
            // AppState.citySuggestions is non-null and does not contain the broker id. When it is
            // null, the flag is left out.
            case R.id.whatsAppimage:

                ChatEntity chatEntity = new ChatEntity();
                chatEntity.setUserId(brokerEntity.getId());
                chatEntity.setUserName(brokerEntity.getName());
                chatEntity.setChatTimestamp(TimeUtils.now());
                chatEntity.setUnRead(0);
                Intent whatsAppIntet = new Intent(context,
                        OkuMessageActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putParcelable("entity", chatEntity);

                bundle1.putString("source", "brokerSearch");
                if(AppState.citySuggestions!=null)
                {
                    if(!AppState.citySuggestions.contains(brokerEntity.getId()))
                    {
                        bundle1.putBoolean("initial",true);
                    }

                }
                whatsAppIntet.putExtras(bundle1);
                context.startActivity(whatsAppIntet);
                // overridePendingTransition must come after startActivity to replace the default
                // animation with the slide.
                Activity chatActivity = (Activity) context;
                chatActivity.overridePendingTransition(R.anim.anim_slide_in_left,
                        R.anim.anim_slide_out_left);


                break;
            // Opens the broker page for a result with request code 1, which comes back to the
            // hosting activity's onActivityResult. The recognition count goes in as an int only
            // when it parses. Otherwise RECOGNIZED_BY is left out of the bundle.
            case R.id.profile:


                Bundle mbundle = new Bundle();
                Intent nintent=new Intent(context,OkuBrokerPage.class);
                mbundle.putString("user_id", brokerEntity.getId());
                mbundle.putString("USER_NAME", brokerEntity.getName());
               try
               {
                   mbundle.putInt("RECOGNIZED_BY", Integer.parseInt(brokerEntity.getRecognisedBy()));
               }
               catch (NumberFormatException e)
               {

               }

                mbundle.putString("USER_CITY", brokerEntity.getCity());
                mbundle.putString("USER_RATING", brokerEntity.getRateValue());
                mbundle.putString("source", "brokerSearch");
                nintent.putExtras(mbundle);
                Activity ac = (Activity) context;
                ac.startActivityForResult(nintent, 1);
                ac.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

                break;
        }

    }
}

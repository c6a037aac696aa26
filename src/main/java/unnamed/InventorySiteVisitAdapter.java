/*
 * Shows one row per site visit with its time, customer name, a reason or star rating, and an audio
 * area that holds a ThumbPlayerView or a call button. The constructor's flags fix one display mode
 * for the whole adapter, tried in this order: broker, then customer, then showRating. With none of
 * them set, only the time, name, play state and divider lines are bound. Playback runs in
 * MediaPlayerService, started by a toggle intent on each tap, and each entity's state and progress
 * fields decide how its player looks at every bind.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.UIcomponent.ThumbPlayerView;
import in.oku.fastfox.entity.SiteVisitEntity;
import in.oku.media.MediaPlayerService;

import java.util.ArrayList;

public class InventorySiteVisitAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<SiteVisitEntity> visits;
    private boolean isPrimary;
    private boolean isSecondary;
    private boolean showRating;
    /**
     * Computed once in the constructor from the list it was given. The list is kept by reference,
     * so visits added or changed later do not update this flag.
     */
    private boolean hasAnyAudio;

    public InventorySiteVisitAdapter(Context context, ArrayList<SiteVisitEntity> visits, boolean isBroker, boolean isCustomer, boolean showRating) {
        this.context = context;
        this.visits = visits;
        this.isPrimary = isBroker;
        this.isSecondary = isCustomer;
        this.showRating = showRating;
        // visits must be non-null here, because hasAudio iterates it at once.
        this.hasAnyAudio=hasAudio();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.site_visit_list, parent, false);
        return new SiteVisitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SiteVisitViewHolder viewHolder = (SiteVisitViewHolder) holder;
        SiteVisitEntity entity = visits.get(position);
        viewHolder.time.setText(entity.getTime());
        viewHolder.customerName.setText(entity.getCustomerName());

        // In broker mode the rating is never shown, and an empty reason reads as approval pending.
        // The audio area is always visible and shows exactly one of the player or the call button,
        // chosen by whether this visit has an audio URL.
        if (isPrimary) {
            viewHolder.ratingBar.setVisibility(View.GONE);
            viewHolder.reason.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(entity.getReason())){
                viewHolder.reason.setText(context.getString(R.string.approval_pending));
            }else {
                viewHolder.reason.setText(entity.getReason());
            }
            viewHolder.audioContainer.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(entity.getAudioUrl())) {
                viewHolder.audioPlayer.setVisibility(View.VISIBLE);
                viewHolder.callButton.setVisibility(View.GONE);
            } else {
                viewHolder.audioPlayer.setVisibility(View.GONE);
                viewHolder.callButton.setVisibility(View.VISIBLE);
            }

        } else if (this.isSecondary) {
            // Customer mode shows the reason as given, even when it is empty. It never touches the
            // call button, which keeps whatever visibility its layout gives it.
            viewHolder.ratingBar.setVisibility(View.GONE);
            viewHolder.reason.setVisibility(View.VISIBLE);
            viewHolder.reason.setText(entity.getReason());

            //show audio player if audio is there
            if (!TextUtils.isEmpty(entity.getAudioUrl())) {
                viewHolder.audioContainer.setVisibility(View.VISIBLE);
                viewHolder.audioPlayer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.audioPlayer.setVisibility(View.GONE);
                //if audio is there in any of the cards then show the audio container
                if(hasAnyAudio) {
                    viewHolder.audioContainer.setVisibility(View.VISIBLE);
                }else{
                    //if there is no audio in any of the site visit then hide it
                    viewHolder.audioContainer.setVisibility(View.GONE);
                }
            }
        } else if(this.showRating){
            //show rating or reason
            if(!TextUtils.isEmpty(entity.getRating())) {
                // Integer.parseInt throws on a non-numeric rating. A rating of 0 or less shows
                // the reason instead.
                int rating = Integer.parseInt(entity.getRating());
                // A rating of "4" sets four stars and hides the reason, while "0" falls back to
                // the reason, as an empty rating does.
                if (rating > 0) {
                    //show rating
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                    viewHolder.ratingBar.setRating(rating);
                    viewHolder.reason.setVisibility(View.GONE);
                } else {
                    viewHolder.ratingBar.setVisibility(View.GONE);
                    viewHolder.reason.setVisibility(View.VISIBLE);
                    viewHolder.reason.setText(entity.getReason());
                }
            }else{
                //show reason
                viewHolder.ratingBar.setVisibility(View.GONE);
                viewHolder.reason.setVisibility(View.VISIBLE);
                viewHolder.reason.setText(entity.getReason());
            }

            //show or hide audio player
            if (!TextUtils.isEmpty(entity.getAudioUrl())) {
                // As in customer mode, a row without audio keeps its audio area visible whenever
                // any visit has audio, with only the player hidden.
                viewHolder.audioContainer.setVisibility(View.VISIBLE);
                viewHolder.audioPlayer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.audioPlayer.setVisibility(View.GONE);
                if(hasAnyAudio) {
                    viewHolder.audioContainer.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.audioContainer.setVisibility(View.GONE);
                }
            }
        }
        //play state
        if(entity.state==2){
            // Play state is bound in every mode, even when the player is hidden. State 0 leaves
            // the player unclickable, state 1 also restores the saved progress, state 2 is passed
            // through, and any other value is shown as state 3. Every state except 0 accepts taps.
            viewHolder.audioPlayer.setState(2);
            viewHolder.audioPlayer.setClickable(true);
        }else if(entity.state==1){
            viewHolder.audioPlayer.setState(1);
            viewHolder.audioPlayer.setProgress(entity.progress);
            viewHolder.audioPlayer.setClickable(true);
        }else if(entity.state==0){
            viewHolder.audioPlayer.setState(0);
            viewHolder.audioPlayer.setClickable(false);
        }else{
            viewHolder.audioPlayer.setState(3);
            viewHolder.audioPlayer.setClickable(true);
        }

        //divider line
        if(position>=0){
            // Only the last row swaps its divider for the end line: with three visits, position 2
            // shows endLine and positions 0 and 1 show the divider. When the list grows, the old
            // last row keeps showing endLine until it is bound again.
            if(position==(visits.size()-1)){
                viewHolder.dividerLine.setVisibility(View.GONE);
                viewHolder.endLine.setVisibility(View.VISIBLE);
            }else{
                viewHolder.dividerLine.setVisibility(View.VISIBLE);
                viewHolder.endLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    private boolean hasAudio(){
        // Stops at the first visit with a non-empty audio URL; an empty list gives false.
        for(SiteVisitEntity entity:visits){
            if(entity.getAudioUrl()!=null && !TextUtils.isEmpty(entity.getAudioUrl())){
                return true;
            }
        }
        return false;
    }

    public class SiteVisitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RatingBar ratingBar;
        private TextView customerName;
        private TextView reason;
        private TextView time;
        private ThumbPlayerView audioPlayer;
        private View endLine;
        private View dividerLine;
        private LinearLayout audioContainer;
        private ImageView callButton;

        public SiteVisitViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            reason = itemView.findViewById(R.id.reason);
            audioContainer = itemView.findViewById(R.id.audio_container);
            dividerLine = itemView.findViewById(R.id.divider_line);
            customerName = itemView.findViewById(R.id.customer_name);
            audioPlayer = itemView.findViewById(R.id.audio_player);
            endLine = itemView.findViewById(R.id.end_line);
            ratingBar = itemView.findViewById(R.id.rating);
            callButton= itemView.findViewById(R.id.call_button);

            audioPlayer.setOnClickListener(this);
            // isPrimary comes from the enclosing adapter, so the call button reacts only in broker
            // mode; in other modes its listener is cleared.
            if(isPrimary){
                callButton.setOnClickListener(this);
            }else{
                callButton.setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, while the row is
            // being removed or before layout catches up. The guard below skips such taps.
            int position=getAdapterPosition();

            if(position<0) return;

            SiteVisitEntity entity=visits.get(position);
            if(v==callButton){
                // ACTION_DIAL only opens the dialer with the number filled in; nothing is opened
                // when the formatted number is empty.
                String phone= AppUtils.formatPhoneForDial(entity.getPhone());
                if(!TextUtils.isEmpty(phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
            }else if(v==audioPlayer){
                // The row shows loading until the list's host sees the player prepared; a
                // playing row is being paused instead.
                if (entity.state != 1) {
                    entity.state = 0;
                    // Rebinding the row applies state 0 at once. This makes the player
                    // unclickable, so a second tap cannot send another toggle before the state
                    // changes again.
                    notifyItemChanged(position);
                }
                Intent playbackIntent = new Intent(context, MediaPlayerService.class);
                // The same action is sent for both starting and pausing, and the service decides
                // which one happens. The audio URL travels as the intent's data.
                playbackIntent.setAction("in.oku.broex.musicplayer.action.TOGGLE_PLAYBACK");
                Uri uri = Uri.parse(entity.getAudioUrl());
                playbackIntent.setData(uri);
                playbackIntent.putExtra("POSITION", getAdapterPosition());
                context.startService(playbackIntent);
            }
        }
    }
}

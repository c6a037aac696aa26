/*
 * Backs a ListView of secondary leads. Each row's title, play button, interest button and sound
 * section are drawn from a SecondaryLeadEntity, and clicks become SecondaryLeadEvent posts on
 * BroexApp's event bus. The adapter is the one click listener for every row's play, interest and
 * detail views, and each view's tag carries its row position for onClick to find the entity. Play
 * and interest state live on the entities as 0/1 flags, and every change to them calls
 * notifyDataSetChanged so getView redraws the rows.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.oku.broex.BroexApp;
import in.oku.entity.SecondaryLeadEntity;
import in.oku.events.SecondaryLeadEvent;

import java.util.ArrayList;

public class SecondaryLeadAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<SecondaryLeadEntity> entities;
    /**
     * Index of the entity last started by playAudio. The value -1 means none, which makes
     * stopAudio return without doing anything.
     */
    private int selectedPosition = -1;

    public SecondaryLeadAdapter(Context context, ArrayList<SecondaryLeadEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    public SecondaryLeadEntity getEntity(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecondaryLeadViewHolder holder = new SecondaryLeadViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a fresh row on every call and ignores the recycled convertView passed in, so no
        // state carries over from a previous row.
        convertView = inflater.inflate(R.layout.secodnary_lead_row, parent, false);
        holder.titleText = convertView.findViewById(R.id.project_title);
        holder.subtitleText = convertView.findViewById(R.id.project_sub_title);
        holder.hiddenText = convertView.findViewById(R.id.is_hidden);
        holder.infoText = convertView.findViewById(R.id.label_info);
        holder.playButton = convertView.findViewById(R.id.play_audio);
        holder.soundLayout = convertView.findViewById(R.id.sound_layout);
        holder.interestButton = convertView.findViewById(R.id.show_interest);
        holder.detailLayout = convertView.findViewById(R.id.project_detail);
        holder.actionsLayout = convertView.findViewById(R.id.actions_layout);
        convertView.setTag(holder);

        // Each tag stores the position as an Integer so that onClick can map the clicked view back
        // to its entity.
        holder.playButton.setOnClickListener(this);
        holder.playButton.setTag(position);
        holder.detailLayout.setOnClickListener(this);
        holder.detailLayout.setTag(position);
        holder.interestButton.setOnClickListener(this);
        holder.interestButton.setTag(position);

        SecondaryLeadEntity entity = entities.get(position);
        holder.hiddenText.setVisibility(View.GONE);
        // The title is parsed as HTML, so any markup in it is rendered as styled text.
        holder.titleText.setText(Html.fromHtml(entity.getTitle()));

        // Only the value 1 counts as playing; any other value draws the play icon in the normal
        // text color.
        if (entity.getIsAudioPlaying() == 1) {
            holder.playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pause_icon, 0, 0, 0);
            holder.playButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.playButton.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
            holder.playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_icon, 0, 0, 0);
        }

        if (entity.getIsInterestShown() == 1) {
            holder.interestButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.interestButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interest_shown_icon, 0, 0, 0);
        } else {
            holder.interestButton.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
            holder.interestButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interest_not_shown_icon, 0, 0, 0);
        }

        // The sound section is shown only when the entity has a sound URL; TextUtils.isEmpty hides
        // it for both null and empty strings.
        if (!TextUtils.isEmpty(entity.getSoundUrl()))
            holder.soundLayout.setVisibility(View.VISIBLE);
        else
            holder.soundLayout.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag set in getView gives the row, and the view id decides which of the three actions
        // to run.
        int position = (int) view.getTag();
        SecondaryLeadEntity entity = entities.get(position);

        switch (view.getId()) {
            case R.id.play_audio:
                // Tapping play while the entity is already flagged as playing does nothing, so
                // this button never pauses.
                if (entity.getIsAudioPlaying() == 0) {
                    playAudio(entity);
                    BroexApp.eventBus.post(new SecondaryLeadEvent(entity, "play_audio"));
                }
                break;

            case R.id.show_interest:
                // Interest can be shown once: the flag goes to 1, the list redraws, then the event
                // is posted. Any later tap only shows a toast.
                if (entity.getIsInterestShown() == 0) {
                    entity.setIsInterestShown(1);
                    notifyDataSetChanged();
                    BroexApp.eventBus.post(new SecondaryLeadEvent(entity, "show_interest"));
                } else Toast.makeText(context, "Interest already shown", Toast.LENGTH_SHORT).show();
                break;

            case R.id.project_detail:
                BroexApp.eventBus.post(new SecondaryLeadEvent(entity, "show_detail"));
                break;
        }
    }

    /**
     * Clears the playing flag on the last selected entity. selectedPosition is left unchanged, so
     * a later call clears that same entity again.
     */
    public void stopAudio() {
        if (selectedPosition == -1)
            return;

        SecondaryLeadEntity entity = entities.get(selectedPosition);
        entity.setIsAudioPlaying(0);
        notifyDataSetChanged();
    }

    public void playAudio(SecondaryLeadEntity secondaryLeadEntity) {
        stopAudio();
        // For example, with list [a, b] and selectedPosition 0, playAudio(b) clears a, sets
        // selectedPosition to 1 and flags b. If the entity is not in the list, indexOf gives -1
        // and selectedPosition keeps its old value, but the entity is still flagged as playing.
        int position = entities.indexOf(secondaryLeadEntity);
        if (position != -1)
            selectedPosition = position;

        secondaryLeadEntity.setIsAudioPlaying(1);
        notifyDataSetChanged();
    }

    /**
     * Groups the looked-up views of one row; getView stores it as that row's tag.
     */
    class SecondaryLeadViewHolder {
        private TextView titleText;
        private TextView subtitleText;
        private TextView hiddenText;
        private TextView infoText;
        private TextView playButton;
        private LinearLayout soundLayout;
        private TextView interestButton;
        private LinearLayout detailLayout;
        private LinearLayout actionsLayout;
    }
}

/*
 * Binds each card of the shared list into a holder of logo, title and action button. Cards with a
 * logo URL load it through GlideImageLoader. Only the button reacts to taps: it reads the card at
 * the holder's current position and starts an ACTION_VIEW intent for its deep link.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.entity.GetRatedCardEntity;

import java.util.List;

/**
 * Rating action cards of /user/practions/v1: a logo, a title and an action button that opens the
 * card's deep link. The list is shared with the caller, which notifies after changing it.
 */
public class RatedCardAdapter extends RecyclerView.Adapter<RatedCardAdapter.CardViewHolder> {

    private final Context context;
    private final List<GetRatedCardEntity> cards;

    public RatedCardAdapter(Context context, List<GetRatedCardEntity> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rated_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        GetRatedCardEntity card = cards.get(position);
        holder.title.setText(card.getTitle());
        holder.action.setText(card.getActionTitle());
        // An empty or null logo URL clears the image, so a recycled holder does not keep the
        // previous card's logo.
        if (!TextUtils.isEmpty(card.getLogoURL())) {
            new GlideImageLoader.GlideWrapperBuilder(card.getLogoURL(), holder.logo, context).load();
        } else {
            holder.logo.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView logo;
        final TextView title;
        final Button action;

        CardViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.rated_card_logo);
            title = itemView.findViewById(R.id.rated_card_title);
            action = itemView.findViewById(R.id.rated_card_action);
            // The listener is set on the action button only, so a tap elsewhere on the card does
            // nothing.
            action.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns -1 while a change is pending layout or after the row was
            // removed; such taps are ignored.
            if (position < 0) return;
            String deepLink = cards.get(position).getActionDeepLink();
            // A null or empty deep link makes the tap a no-op.
            if (TextUtils.isEmpty(deepLink)) return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // The "sourceScreen" extra tells the opened screen that the tap came from "get_rated".
            intent.putExtra("sourceScreen", "get_rated");
            context.startActivity(intent);
        }
    }
}

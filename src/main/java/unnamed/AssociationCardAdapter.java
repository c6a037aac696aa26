/*
 * Shows each association as a card with an avatar, a name, a description and a details button, all
 * taken from the list given to the constructor. A click on the details button looks up the
 * association by the position stored in the button's tag, puts its id into a Bundle and passes the
 * Bundle, with a new AssociationDetailFragment, to the hosting context through
 * ViewCreatedListener.onViewReady. Only one view type exists, so every position gets the same card
 * layout.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.toolbox.ImageLoader;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.entity.AssociationEntity;

import java.util.ArrayList;

public class AssociationCardAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<AssociationEntity> associations;
    private Context context;
    private ImageLoader imageLoader;
    private ViewCreatedListener navigator;

    public AssociationCardAdapter(Context context, ImageLoader imageLoader, ArrayList<AssociationEntity> associations) {
        this.context = context;
        this.associations = associations;
        // The context is cast once here, so a context that does not implement ViewCreatedListener
        // fails with ClassCastException when the adapter is built, not on the first click.
        navigator = (ViewCreatedListener) context;
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_association_add_card, parent, false);
        RecyclerView.ViewHolder viewHolder;
        viewHolder = new AssociationCardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AssociationEntity association = associations.get(position);

        // A null entry leaves the recycled card showing whatever it last displayed, and its button
        // keeps its earlier tag.
        if(association != null) {
            // Unlike the row adapter, this URL joins the base URL and the entity's image URI with
            // a "/" between them.
            String imageUrl = context.getResources().getString(R.string.dp_base_url) + "/" + association.getImageUri();

            // The letter avatar is both the loading placeholder and the error image.
            LetterAvatarDrawable defaultImage = LetterAvatarDrawable.ofName(association.getName());
            ((AssociationCardViewHolder)holder).avatar.setDefaultImageResId(defaultImage);
            ((AssociationCardViewHolder)holder).avatar.setImageUrl(imageUrl, imageLoader);
            ((AssociationCardViewHolder)holder).avatar.setErrorImageResId(defaultImage);

            ((AssociationCardViewHolder)holder).nameText.setText(association.getName());
            ((AssociationCardViewHolder)holder).descriptionText.setText(association.getDescription());
            ((AssociationCardViewHolder)holder).detailsButton.setTag(position);
            ((AssociationCardViewHolder)holder).detailsButton.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return associations.size();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The tag set in onBindViewHolder is the adapter position, used directly as the list
        // index.
        int index = Integer.parseInt(v.getTag().toString());
        AssociationEntity asso = associations.get(index);
        // Only the details button is handled. A click from any other view falls through without
        // effect.
        switch (v.getId()){
            case R.id.btnDetails: {
                bundle.putLong("id", asso.getId());
                AssociationDetailFragment associationDetailFragment = new AssociationDetailFragment();
                // The id is stored as a long under "id", and the fragment is handed to the host
                // without any arguments set on it.
                navigator.onViewReady(v, bundle, associationDetailFragment);
            }
            break;
        }
    }

    public static class AssociationCardViewHolder extends RecyclerView.ViewHolder {

        OkuRoundNetworkImage avatar;
        TextView nameText;
        TextView descriptionText;
        Button detailsButton;

        public AssociationCardViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.imgAssociation);
            nameText = itemView.findViewById(R.id.txtName);
            descriptionText = itemView.findViewById(R.id.txtDescription);
            detailsButton = itemView.findViewById(R.id.btnDetails);
        }
    }

}

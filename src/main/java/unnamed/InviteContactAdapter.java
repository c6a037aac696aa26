package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.entity.BrokerEntity;

import java.util.ArrayList;

/**
 * Phone contacts that can be invited: name, number and an invite button that opens the SMS app
 * with an invitation to that number. The invite is logged with the screen's source. The list is
 * shared with the fragment; once rows exist the empty text is hidden.
 */
public class InviteContactAdapter extends RowsAdapter<BrokerEntity, InviteContactAdapter.ViewHolder>
        implements View.OnClickListener {

    private final String source;

    public InviteContactAdapter(Context context, ArrayList<BrokerEntity> contacts, String source, TextView emptyView) {
        super(context, contacts, R.layout.item_invite_contact);
        this.source = source;
        this.emptyView = emptyView;
    }

    @Override
    ViewHolder hold(View row) {
        ViewHolder holder = new ViewHolder();
        holder.name = row.findViewById(R.id.invite_contact_name);
        holder.phone = row.findViewById(R.id.invite_contact_phone);
        holder.invite = row.findViewById(R.id.invite_contact_button);
        holder.invite.setOnClickListener(this);
        return holder;
    }

    @Override
    void bind(ViewHolder holder, BrokerEntity contact, int position) {
        holder.name.setText(contact.getName());
        holder.phone.setText(contact.getId());
        holder.invite.setTag(position);
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (position >= rows.size()) return;
        BrokerEntity contact = rows.get(position);

        Bundle log = new Bundle();
        log.putString("source", source);
        FirebaseAnalytics.getInstance(context).logEvent("invite_contact", log);

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getId()));
        intent.putExtra("sms_body", context.getString(R.string.invite_contact_sms,
                contact.getName(), context.getString(R.string.app_name)));
        context.startActivity(intent);
    }

    static class ViewHolder {
        TextView name;
        TextView phone;
        Button invite;
    }
}

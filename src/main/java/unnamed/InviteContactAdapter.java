package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class InviteContactAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    private final ArrayList<BrokerEntity> contacts;
    private final String source;
    private final TextView emptyView;

    public InviteContactAdapter(Context context, ArrayList<BrokerEntity> contacts, String source, TextView emptyView) {
        this.context = context;
        this.contacts = contacts;
        this.source = source;
        this.emptyView = emptyView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (emptyView != null && !contacts.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public BrokerEntity getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_contact, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.invite_contact_name);
            holder.phone = convertView.findViewById(R.id.invite_contact_phone);
            holder.invite = convertView.findViewById(R.id.invite_contact_button);
            holder.invite.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BrokerEntity contact = contacts.get(position);
        holder.name.setText(contact.getName());
        holder.phone.setText(contact.getId());
        holder.invite.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (position >= contacts.size()) return;
        BrokerEntity contact = contacts.get(position);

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

package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.oku.entity.ContactEntity;

import java.util.ArrayList;

/**
 * Rows of the broker network (/v1/getMyNetwork): name, city and phone. The list is shared with the
 * fragment, which notifies after changing it; once rows exist the empty text is hidden.
 */
public class ContactAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ContactEntity> contacts;
    private TextView emptyTextView;

    public ContactAdapter(Context context, ArrayList<ContactEntity> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setEmptyTextView(TextView emptyTextView) {
        this.emptyTextView = emptyTextView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (emptyTextView != null && !contacts.isEmpty()) {
            emptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public ContactEntity getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_network_contact, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.contact_name);
            holder.city = convertView.findViewById(R.id.contact_city);
            holder.phone = convertView.findViewById(R.id.contact_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactEntity contact = contacts.get(position);
        holder.name.setText(contact.getName());
        holder.city.setText(contact.getCity());
        holder.phone.setText(contact.getPhone());
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView city;
        TextView phone;
    }
}

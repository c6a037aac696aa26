package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import in.oku.entity.ContactEntity;

import java.util.ArrayList;

/**
 * Rows of the broker network (/v1/getMyNetwork): name, city and phone. The list is shared with the
 * fragment, which notifies after changing it; once rows exist the empty text is hidden.
 */
public class ContactAdapter extends RowsAdapter<ContactEntity, ContactAdapter.ViewHolder> {

    public ContactAdapter(Context context, ArrayList<ContactEntity> contacts) {
        super(context, contacts, R.layout.item_network_contact);
    }

    public void setEmptyTextView(TextView emptyTextView) {
        this.emptyView = emptyTextView;
    }

    @Override
    ViewHolder hold(View row) {
        ViewHolder holder = new ViewHolder();
        holder.name = row.findViewById(R.id.contact_name);
        holder.city = row.findViewById(R.id.contact_city);
        holder.phone = row.findViewById(R.id.contact_phone);
        return holder;
    }

    @Override
    void bind(ViewHolder holder, ContactEntity contact, int position) {
        holder.name.setText(contact.getName());
        holder.city.setText(contact.getCity());
        holder.phone.setText(contact.getPhone());
    }

    static class ViewHolder {
        TextView name;
        TextView city;
        TextView phone;
    }
}

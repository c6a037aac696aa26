/*
 * Reads every phone entry from the device contacts, turns each number into digits only, drops
 * short numbers and the user's own number, and saves the rest through ContactDao in one batch. A
 * non-empty save also records the fetch time in preferences under last_contact_fetch_ts. Any
 * exception is printed and passed to ErrorReporter, and nothing after the failing step runs.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import in.oku.entity.ContactEntity;

import java.util.ArrayList;

public class ContactSyncer {

    public static void syncContacts(final Context context) {
        Cursor phones = null;
        ArrayList<ContactEntity> contacts = new ArrayList<ContactEntity>();
        try {
            Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String DATA = "data1";
            String DISPLAY_NAME = "display_name";
            String[] PROJECTION = { DISPLAY_NAME, DATA };
            // Only the name and number columns are requested, and rows come back sorted by number.
            phones = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, DATA);
            int displayNameIndex = phones.getColumnIndex(DISPLAY_NAME);
            int phoneNumberIndex = phones.getColumnIndex(DATA);
            // An empty cursor returns here, and the finally block still closes it.
            if (!phones.moveToFirst()) return;
            do {
                String displayName = phones.getString(displayNameIndex);
                // Strips every non-digit, then one leading zero, so "09000 000000" becomes
                // "9000000000".
                String phoneNumber = phones.getString(phoneNumberIndex).replaceAll("[^0-9]", "").replaceAll("^0","");
                if(phoneNumber.length() > 5) {
                    // Ten-digit numbers starting with 6 to 9 get "91" in front, so "9000000000"
                    // and "+91 90000 00000" both end as "919000000000".
                    if(phoneNumber.length()==10 && (phoneNumber.startsWith("9") || phoneNumber.startsWith("8") || phoneNumber.startsWith("7") || phoneNumber.startsWith("6"))) phoneNumber = "91" + phoneNumber;
                    // A number equal to the "phone" preference string is skipped. The comparison
                    // is exact and uses the normalized form.
                    if(phoneNumber.equals(PrefDataHandler.getInstance().getPrefs().getString("phone", ""))) continue;
                    ContactEntity contact = new ContactEntity(displayName, phoneNumber);
                    contacts.add(contact);
                }
            } while (phones.moveToNext());
            // The timestamp is written only when something was saved, so a fetch with no usable
            // numbers keeps the earlier time.
            if(!contacts.isEmpty()) {
                ContactDao.saveContacts(context, contacts);
                PrefDataHandler.getInstance().getEditor().putLong("last_contact_fetch_ts", System.currentTimeMillis()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
    }
}

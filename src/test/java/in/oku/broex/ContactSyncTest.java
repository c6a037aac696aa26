/*
 * Robolectric tests in which HomeActivity asks for READ_CONTACTS soon after it starts, while the
 * PhoneBook provider registered in setUp serves two fixed contacts. Granting the permission sends
 * both numbers to the backend user's contacts, keyed by a normalized number, and then fills the
 * local contact list. Denying it logs a permission deny and sends nothing. Both tests share
 * openHomeAndAnswerTheContactsRequest, which answers the request by calling the activity's result
 * method directly.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.oku.entity.BrokerEntity;
import unnamed.ContactDao;

/** Syncing the phone's contacts to find the brokers one knows. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
    @Rule
    public final StandIn backend = new StandIn(LoggedInUser::create);

    @Before
    public void setUp() throws Exception {
        // PhoneBook is registered under the contacts authority, so every contacts query the app
        // makes gets its cursor, whatever the uri, projection or selection.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The phone's contacts: their phone numbers as ContactsContract serves them. */
    public static class PhoneBook extends TestApp.QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // "data1" is the column ContactsContract uses for a phone row's number.
            MatrixCursor phones = new MatrixCursor(new String[]{"display_name", "data1"});
            // The two numbers are written in different forms. The assertions expect "+91 98111
            // 00001" stored as 919811100001 and "098000 00001", with its leading 0 replaced by 91,
            // as 919800000001.
            phones.addRow(new Object[]{"Aakash Gupta", "+91 98111 00001"});
            phones.addRow(new Object[]{"Rohit Sharma", "098000 00001"});
            return phones;
        }
    }

    private HomeActivity openHomeAndAnswerTheContactsRequest(int answer) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The main looper is moved ahead by 1.1 s, after which the contacts request must already
        // have been made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The grant is recorded before the result callback, so any permission check the
            // activity makes in it agrees with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        // Request code 2 and the answer are passed straight to the result callback; no dialog is
        // shown.
        home.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{answer});
        return home;
    }

    @Test
    public void allowedContactsReachTheServerAndBrokersAmongThemComeFirst() {
        HomeActivity home = openHomeAndAnswerTheContactsRequest(PackageManager.PERMISSION_GRANTED);
        // The sync is done once the user's contacts object holds both numbers.
        TestApp.waitFor("the phone book on the server", () -> backend.user.getAsJsonObject("contacts").size() == 2);
        assertEquals("Rohit Sharma", backend.user.getAsJsonObject("contacts").get("919800000001").getAsString());
        assertEquals("Aakash Gupta", backend.user.getAsJsonObject("contacts").get("919811100001").getAsString());
        // the top connections (brokers here) are fetched next and listed first
        TestApp.waitFor("top connections", () -> "919800000001".equals(ContactDao.searchContacts(home, 0, "").get(0).getId()));
        // After the sync, no contact is left marked as unsynced.
        assertTrue(ContactDao.getUnsyncedContacts(home).isEmpty());
    }

    @Test
    public void deniedContactsAreLoggedAndNothingIsSent() {
        openHomeAndAnswerTheContactsRequest(PackageManager.PERMISSION_DENIED);
        // The denial shows up as a log entry whose kind is "permission" and whose action is
        // "deny".
        TestApp.waitFor("the permission log", () -> backend.store.all("logs").stream()
                .anyMatch(l -> "permission".equals(l.get("kind").getAsString()) && "deny".equals(l.get("action").getAsString())));
        // The contacts object exists but stays empty.
        assertEquals(0, backend.user.getAsJsonObject("contacts").size());
    }
}

package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import backend.Backend;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.oku.entity.BrokerEntity;
import unnamed.ContactDao;

/** J11: syncing the phone's contacts to find the brokers one knows. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
    private Backend backend;
    private JsonObject me;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(8080);
        me = LoggedInUser.create(backend);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The phone's contacts: their phone numbers as ContactsContract serves them. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor phones = new MatrixCursor(new String[]{"display_name", "data1"});
            phones.addRow(new Object[]{"Aakash Gupta", "+91 98111 00001"});
            phones.addRow(new Object[]{"Rohit Sharma", "098000 00001"});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private HomeActivity openHomeAndAnswerTheContactsRequest(int answer) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        home.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{answer});
        return home;
    }

    @Test
    public void allowedContactsReachTheServerAndBrokersAmongThemComeFirst() {
        HomeActivity home = openHomeAndAnswerTheContactsRequest(PackageManager.PERMISSION_GRANTED);
        TestApp.waitFor("the phone book on the server", () -> me.getAsJsonObject("contacts").size() == 2);
        assertEquals("Rohit Sharma", me.getAsJsonObject("contacts").get("919800000001").getAsString());
        assertEquals("Aakash Gupta", me.getAsJsonObject("contacts").get("919811100001").getAsString());
        // the top connections (brokers here) are fetched next and listed first
        TestApp.waitFor("top connections", () -> "919800000001".equals(ContactDao.searchContacts(home, 0, "").get(0).getId()));
        assertTrue(ContactDao.getUnsyncedContacts(home).isEmpty());
    }

    @Test
    public void deniedContactsAreLoggedAndNothingIsSent() {
        openHomeAndAnswerTheContactsRequest(PackageManager.PERMISSION_DENIED);
        TestApp.waitFor("the permission log", () -> backend.store.all("logs").stream()
                .anyMatch(l -> "permission".equals(l.get("kind").getAsString()) && "deny".equals(l.get("action").getAsString())));
        assertEquals(0, me.getAsJsonObject("contacts").size());
    }
}

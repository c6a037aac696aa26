/*
 * Tests the entries of HomeActivity's drawer, one per test, with a user made by
 * NewUser::withProfile. setUp adds a contact, marks initDone, grants the contacts permission and
 * builds home. Each test then selects an item through the drawer helper and checks what opens: the
 * phone-book broker list, a share sent to com.whatsapp, or the notifications list. The remaining
 * tests cover the support dialog's call and FAQ entries, and the switch to the fastfox
 * HomeActivity.
 */
package in.oku.broex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PrefDataHandler;

/** Jobs opened from the home screen's drawer: network, invite, notifications, support, its FAQ page, switching section. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);
    /**
     * Used by both helpers, and rebuilt in setUp for every test.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The contact is added to the user record before home is built, so it is in place when the
        // drawer screens load.
        backend.user.getAsJsonObject("contacts").addProperty("919800000001", "Rohit");
        // commit writes initDone synchronously, so HomeActivity reads true when it is created.
        PrefDataHandler.getInstance().getEditor().putBoolean("initDone", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class))
                .setup().get();
        // Waits on a condition that is true at once, as a settling step after start-up. drawer
        // does the same after each selection.
        TestApp.waitFor("idle", () -> true);
    }

    private void drawer(int id) {
        NavigationView nav = home.findViewById(R.id.navigationView);
        // Finds the menu item by id and passes it to the handler directly, with no drawer opening
        // or animation involved.
        home.onNavigationItemSelected(nav.getMenu().findItem(id));
        TestApp.waitFor("idle", () -> true);
    }

    @Test
    public void brokerSeesTheBrokersOfTheirPhoneBook() {
        drawer(R.id.network);
        ListView list = home.findViewById(R.id.broker_network_list);
        TestApp.waitFor("network", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        String shown = TestApp.shown(list);
        // The rendered text doubles as the failure message, so a failed check shows what the list
        // held.
        assertTrue(shown, shown.contains("Rohit Sharma") && shown.contains("Gurgaon"));
    }

    @Test
    public void brokerInvitesBrokersOverWhatsApp() {
        android.content.pm.PackageInfo whatsapp = new android.content.pm.PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registers a package named com.whatsapp with the shadow package manager. The share intent
        // checked below must be addressed to that package.
        shadowOf(home.getPackageManager()).installPackage(whatsapp);
        drawer(R.id.aob_sir);
        // a contact saved by the phone-book sync after the screen opened shows once all are selected
        unnamed.ContactDao.saveContacts(home, new java.util.ArrayList<>(java.util.List.of(new in.oku.entity.ContactEntity("Aakash Gupta", "919811100001"))));
        // Select-all is tapped after the save, and the list's first item is expected to be the
        // contact that was just saved.
        home.findViewById(R.id.send_select_all).performClick();
        ListView contacts = home.findViewById(R.id.listview_content);
        org.junit.Assert.assertEquals("Aakash Gupta", ((in.oku.entity.BrokerEntity) contacts.getAdapter().getItem(0)).getName());
        home.findViewById(R.id.sms_send).performClick();
        // peekNextStartedActivity leaves the intent queued. The wait holds until the next started
        // activity is a SEND, and that intent is then taken off the queue.
        TestApp.waitFor("share", () -> shadowOf(home).peekNextStartedActivity() != null
                && Intent.ACTION_SEND.equals(shadowOf(home).peekNextStartedActivity().getAction()));
        Intent share = shadowOf(home).getNextStartedActivity();
        org.junit.Assert.assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi, I am Amit Verma."));
    }

    @Test
    public void brokerReadsTheirNotifications() {
        // The new id keys the record in the store and is also written into the record's own id
        // field.
        String id = backend.store.newId();
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("to", NewUser.PHONE);
        n.addProperty("notify_type", "recognise");
        n.addProperty("resource_id", "919800000001");
        n.addProperty("message", "Rohit Sharma recognised you");
        n.addProperty("img", "");
        n.addProperty("dl", "brokerprofile/919800000001");
        n.addProperty("timestamp", System.currentTimeMillis());
        n.addProperty("is_read", 0);
        // The notification, addressed to NewUser.PHONE, is stored before the drawer entry is
        // selected, so it is there when the list first loads.
        backend.store.put("notifications", id, n);

        drawer(R.id.aob_notification);
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(R.id.recycler_view);
        TestApp.waitFor("notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        String shown = TestApp.shown(list);
        assertTrue(shown, shown.contains("Rohit Sharma recognised you"));
    }

    /** Taps the support dialog's entry with this text. */
    private void support(String entry) {
        // Opens the support dialog. Each row whose adapter item equals entry is clicked, and the
        // dialog must then be closed.
        drawer(R.id.aob_sfr);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.supportListView);
        // Items are compared with equals, so a row matches only if its adapter item is a string
        // equal to the entry text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // If no row matched, nothing was clicked, and this check passes only if the dialog has
        // closed anyway.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void brokerCallsSupport() {
        support("Call Us");
        Intent call = shadowOf(home).getNextStartedActivity();
        org.junit.Assert.assertEquals(Intent.ACTION_DIAL, call.getAction());
        // ACTION_DIAL opens the dialer with the number from the tel: URI. It does not place the
        // call.
        org.junit.Assert.assertEquals("tel:+910000000000", call.getDataString());
    }

    @Test
    public void brokerOpensTheFaqPage() {
        support("FAQ");
        Intent faq = shadowOf(home).getNextStartedActivity();
        org.junit.Assert.assertEquals(OkuWebView.class.getName(), faq.getComponent().getClassName());
        // The FAQ intent is then run in a real OkuWebView, and the shadow WebView reports the last
        // URL it loaded.
        OkuWebView page = Robolectric.buildActivity(OkuWebView.class, faq).setup().get();
        org.junit.Assert.assertEquals("https://help.example/faq",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void brokerSwitchesToThePartnerSection() {
        drawer(R.id.oku_app_switch);
        // The fastfox entry of the same panel starts the HomeActivity in the in.oku.fastfox
        // package, not the one in this package.
        home.findViewById(R.id.more_fastfox).performClick();
        org.junit.Assert.assertEquals(in.oku.fastfox.activities.HomeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

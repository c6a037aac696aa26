package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import in.oku.media.MediaPlayerService;
import unnamed.AudioPlayerDialog;
import unnamed.PermissionSettingsDialog;

/** A secondary lead opened from its link (deep link lead/<id>): listening to its recording, showing interest in it. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryLeadActivityTest {
    /**
     * The same string is set on the lead and registered with ShadowMediaPlayer, so the two must
     * match exactly for the shadow to find its media info.
     */
    private static final String AUDIO = "http://127.0.0.1:8080/secondary/audio/601.mp3";
    @Rule
    public final StandIn backend = new StandIn(NewUser::withProfile);
    private SecondaryLeadActivity activity;

    @Before
    public void setUp() throws Exception {
        // It is set before the activity is built, so the lead the screen loads already has this
        // URL.
        backend.store.get("secondary_leads", "601").addProperty("sound_url", AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondaryLeadActivity.class).putExtra("id", "601");
        activity = Robolectric.buildActivity(SecondaryLeadActivity.class, intent).setup().get();
    }

    @Test
    public void brokerReadsALeadAndShowsInterest() {
        TextView type = activity.findViewById(R.id.cmp_prop_type);
        TestApp.waitFor("lead", () -> type.getText().length() > 0);
        assertEquals("3 BHK Apartment", type.getText().toString());
        assertEquals("Golf Course Road, Sector 56", ((TextView) activity.findViewById(R.id.cmp_locations)).getText().toString());
        assertEquals("3 BHK wanted near Golf Course Road", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.cmp_show_interested).performClick();
        TestApp.waitFor("interest", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thanks! The customer's details will be shared with you shortly.", ShadowToast.getTextOfLatestToast());
        // Showing interest adds the user's phone to the lead's interested array.
        assertTrue(backend.store.get("secondary_leads", "601").getAsJsonArray("interested").toString().contains(NewUser.PHONE));
    }

    @Test
    public void interestShownTwiceIsRefused() {
        TextView type = activity.findViewById(R.id.cmp_prop_type);
        TestApp.waitFor("lead", () -> type.getText().length() > 0);
        // The user's phone is put into interested after the screen loaded, so only the server's
        // check on the tap can refuse.
        com.google.gson.JsonArray interested = new com.google.gson.JsonArray();
        interested.add(NewUser.PHONE);
        backend.store.get("secondary_leads", "601").add("interested", interested);

        activity.findViewById(R.id.cmp_show_interested).performClick();
        TestApp.waitFor("reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have already shown interest in this lead", ShadowToast.getTextOfLatestToast());
    }

    /** Taps "Listen" on the lead and runs the audio service the player dialog starts, as Android would. */
    private void listen() {
        TestApp.waitFor("lead", () -> ((TextView) activity.findViewById(R.id.cmp_prop_type)).getText().length() > 0);
        activity.findViewById(R.id.cmp_listen).performClick();
        TestApp.waitFor("player", () -> activity.getSupportFragmentManager().findFragmentByTag("3") != null);
        // Robolectric records started services but does not run them, so the intent is captured
        // here to start the service.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), play.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(MediaPlayerService.class, play).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the player prepares on the main looper
    }

    @Test
    public void brokerListensToTheLeadsRecording() {
        // MediaInfo(42000, 0) gives a 42,000 ms recording that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(AUDIO)), new ShadowMediaPlayer.MediaInfo(42000, 0));
        listen();
        AudioPlayerDialog player = (AudioPlayerDialog) activity.getSupportFragmentManager().findFragmentByTag("3");
        assertTrue(player.isPlaying());
        // The dialog reports the registered duration, 42000.
        assertEquals(42000, player.getDuration());
        assertTrue(((TextView) player.getView().findViewById(R.id.mc_title)).getText().toString().contains("wanted near Golf Course Road"));
    }

    @Test
    public void listeningOfflineOffersTheSettings() {
        TestApp.waitFor("lead", () -> ((TextView) activity.findViewById(R.id.cmp_prop_type)).getText().length() > 0);
        // A null active network makes the device look offline when Listen is tapped.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.cmp_listen).performClick();
        TestApp.waitFor("settings", () -> activity.getSupportFragmentManager().findFragmentByTag("4") instanceof PermissionSettingsDialog);
    }

    @Test
    public void aRecordingThatCannotBePlayedClosesThePlayer() {
        // The registered IOException is thrown when this data source is set on a player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(AUDIO)), new IOException("unreachable"));
        listen();
        assertEquals("Error in playing audio", ShadowToast.getTextOfLatestToast());
        // The player fragment is still found by its tag but is no longer added: it was dismissed.
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("3").isAdded());
    }
}

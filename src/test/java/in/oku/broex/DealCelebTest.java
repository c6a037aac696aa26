package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.oku.entity.ChatEntity;
import unnamed.DealCelebFragment;

/** A co-broker's deal celebration, opened from its link, and congratulating him. */
@RunWith(RobolectricTestRunner.class)
public class DealCelebTest {
    @Rule
    public final StandIn backend = new StandIn(LoggedInUser::create);

    @Before
    public void setUp() throws Exception {
        // the user's contacts are synced, so Rohit is in the network
        backend.user.getAsJsonObject("contacts").addProperty("919800000001", "Rohit Sharma");
    }

    /** Rohit removes his Green Crest listing saying BroEx helped close the deal (PropertyRemovalDialog). */
    private String rohitClosesADeal() throws Exception {
        // Maps the token sent in the body below to the co-broker's phone, so the request is made
        // as him and not as the logged-in user.
        backend.store.tokens.put("token-of-rohit", "919800000001");
        HttpURLConnection post = (HttpURLConnection) new URL(backend.backend.baseUrl + "/feed/addcelebcard/v1").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"phone\":\"919800000001\",\"token\":\"token-of-rohit\",\"m\":\"inventory\",\"p\":\"501\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails here, before the card id is read.
        assertEquals(200, post.getResponseCode());
        // Reads the card id from listing 501, the one named in the request's p field. If no
        // celeb_card property was written, get returns null and this line throws.
        return backend.store.get("listings", "501").get("celeb_card").getAsString();
    }

    private static HomeActivity openLink(String link) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                .setup().get();
        // Runs 200 ms of queued main-thread work, so the link's fragment is attached before the
        // caller looks it up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    @Test
    public void brokerSeesTheDealCardAndCongratulatesTheCoBroker() throws Exception {
        String card = rohitClosesADeal();
        HomeActivity home = openLink("bro.ec://deal/" + card);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DealCelebFragment);
        TextView name = home.findViewById(R.id.textV_errorButton_username);
        TestApp.waitFor("the card", () -> "Rohit Sharma".equals(name.getText().toString()));
        assertEquals("Congratulations on closing a deal!",
                ((TextView) home.findViewById(R.id.textV_dealCelebration_wishText)).getText().toString());
        assertEquals("Sharma Realty", ((TextView) home.findViewById(R.id.textV_errorButton_designation)).getText().toString());

        home.findViewById(R.id.card_main_errorButton).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        // Skips started intents that have no component until the explicit chat start is reached.
        // If the queue runs out first, chat becomes null and the loop ends with an exception.
        while (chat.getComponent() == null) {
            chat = shadowOf(home).getNextStartedActivity();
        }
        // The chat is opened with the co-broker as its entity, dbldealCeleb as its source, and a
        // pre-filled message that names the listing's project.
        assertEquals(OkuMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("919800000001", ((ChatEntity) chat.getParcelableExtra("entity")).getUserId());
        assertEquals("dbldealCeleb", chat.getStringExtra("source"));
        assertEquals("Congratulations on closing the deal in Green Crest!", chat.getStringExtra("preloaded_message"));
    }

    @Test
    public void aCardNoLongerThereShowsTheRetryScreen() {
        // Card id 999 has no card in the store, so the fragment's lookup fails.
        HomeActivity home = openLink("bro.ec://deal/999");
        View card = home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        // Waits until the retry button exists in the fragment's view. Only then are its visibility
        // and the hidden empty layout checked.
        TestApp.waitFor("the retry screen", () -> card.findViewById(R.id.retry_button) != null);
        assertEquals(View.VISIBLE, card.findViewById(R.id.retry_button).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.empty_layout).getVisibility());
    }
}

/*
 * Tests the logged-in broker's own profile page, opened the way the drawer opens it, against a
 * StandIn backend seeded through LoggedInUser.create. openMyProfile builds the page and waits
 * until the action bar title becomes "My Profile", which the tests treat as the sign that the
 * details arrived. The first two tests change backend.user before opening to decide what the
 * header, card and rating show, then follow the rating button to the screen it starts. The third
 * goes from the edit panel through the gallery picker and the crop screen, and checks the new
 * avatar both on the page and in the backend file store.
 */
package in.oku.broex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ImageCropper;

/** My own profile page — the header, my visiting card and my rating. */
@RunWith(RobolectricTestRunner.class)
public class OkuBrokerPageTest {
    /**
     * The rule's backend is seeded through LoggedInUser::create; the tests read and change its
     * user and store.
     */
    @Rule
    public final StandIn backend = new StandIn(LoggedInUser::create);

    /** As HomeActivity.openBrokerProfile opens it from the drawer. */
    private OkuBrokerPage openMyProfile() {
        // The extras match what the drawer sends: the logged-in phone as user_id and source
        // "more".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OkuBrokerPage.class)
                .putExtra("user_id", LoggedInUser.PHONE).putExtra("source", "more");
        OkuBrokerPage page = Robolectric.buildActivity(OkuBrokerPage.class, intent).setup().get();
        // The details arrive asynchronously, so the title is polled instead of asserting right
        // after setup().
        TestApp.waitFor("my details", () -> "My Profile".equals(String.valueOf(page.getSupportActionBar().getTitle())));
        return page;
    }

    private static String text(OkuBrokerPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void myProfileShowsMyCardAndOffersToGetRated() {
        ((JsonArray) backend.user.get("selectedProjects")).add(12);
        OkuBrokerPage page = openMyProfile();
        assertEquals(LoggedInUser.NAME, text(page, R.id.myPropertyTitle));
        assertEquals("Gurgaon", text(page, R.id.tv_profile_city));
        assertEquals("0 Recognitions", text(page, R.id.recognize_count_profile));
        assertEquals("Kapoor Homes", text(page, R.id.cardCompanyView));
        assertEquals("neha@kapoorhomes.example", text(page, R.id.cardEmailView));
        assertEquals("Green Crest", text(page, R.id.cardProjectName));
        assertEquals(View.VISIBLE, page.findViewById(R.id.cardMoreProjects).getVisibility());
        // With no rating on the seeded user the rating bar stays hidden, and the button offers
        // "Get Rated" instead.
        assertEquals(View.GONE, page.findViewById(R.id.userProfileRating).getVisibility());

        assertEquals("Get Rated", text(page, R.id.rating_userProfile));
        // The click is checked through the next activity the application recorded as started.
        page.findViewById(R.id.rating_userProfile).performClick();
        assertEquals(GetRatedActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRatedBrokerSeesTheRatingAndIsOfferedToImproveIt() {
        // The rating is stored as the string "4.0"; the page must show it as 4 stars, checked
        // within 0.01, and switch the button to "Improve Rating".
        backend.user.addProperty("rating", "4.0");
        OkuBrokerPage page = openMyProfile();
        RatingBar rating = page.findViewById(R.id.userProfileRating);
        assertEquals(View.VISIBLE, rating.getVisibility());
        assertEquals(4.0f, rating.getRating(), 0.01);
        assertEquals("Improve Rating", text(page, R.id.rating_userProfile));
        page.findViewById(R.id.rating_userProfile).performClick();
        assertEquals(ImproveRatingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Editing my profile from my page: a photo uploaded in the edit panel is stored and shows on my page behind it. */
    @Test
    public void aPhotoUploadedInTheEditPanelShowsOnMyPage() throws Exception {
        // Camera and storage are granted up front so the chooser's permission checks pass before
        // the gallery is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OkuBrokerPage page = openMyProfile();
        // The operations-area menu item opens the edit panel; idling the main looper lets it
        // appear before its photo button is clicked.
        shadowOf(page).clickMenuItem(R.id.menuMyOperationsArea);
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.layout_photo_upload).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // Choose from Gallery
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        File photo = new File(page.getCacheDir(), "gallery.png");
        // A solid blue 400x300 PNG is written to the cache dir and handed back as the gallery
        // result, so the later colour check can recognise it.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The gallery result makes the page start a crop; CropActivity is created from that
        // intent, and an OK result with no data is then returned to the page.
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        Robolectric.buildActivity(ImageCropper.CropActivity.class, crop.intent).create();
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null);

        ImageView avatar = page.findViewById(R.id.brokerPageProfileAvatar);
        // The avatar must be a bitmap 200 wide whose pixel at (100,100) has a blue channel above
        // 200, which tells the picked image apart from any other drawable.
        TestApp.waitFor("the new photo on my page", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200
                && Color.blue(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(100, 100)) > 200);
        // the avatar of 919811122233 (AppUtils.buildDpImagePath: digits reversed, 0..9 as a..j)
        org.junit.Assert.assertNotNull(backend.store.files.get("/dp/ddcccbbbijbj.png"));
    }
}

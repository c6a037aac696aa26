package in.oku.broex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as the launcher would, with the backend stand-in running, follows the app's routing and shows the
 * screen it reaches: the window drawn to target/start-screen.png and the texts on it printed here. Not part of the
 * test run; the README's "Start" command runs it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private backend.Backend server;
    private backend.Prosody chat;

    @Before
    public void startBackend() throws Exception {
        server = backend.Backend.start(backend.Backend.DEFAULT_PORT);
        chat = backend.Prosody.start(server.baseUrl);
    }

    @After
    public void stopBackend() throws Exception {
        chat.stop();
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();

        // What the launcher does: the package's MAIN/LAUNCHER activity, in a new task.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = pm.resolveActivity(launch, 0);
        launch.setClassName(context, launcher.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ActivityController<? extends Activity> controller = start(launch);
        Activity shown = controller.get();
        System.out.println("Launcher activity: " + shown.getClass().getName());

        // The app's own routing: each screen it starts is started in turn, until one starts no other.
        for (Intent next; (next = nextScreen(shown)) != null; ) {
            if (shown.isFinishing()) {
                controller.pause().stop().destroy();
            }
            controller = start(next);
            shown = controller.get();
            System.out.println("Routed to: " + shown.getClass().getName());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View window = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen (" + bitmap.getWidth() + "x" + bitmap.getHeight() + "): " + png);
        System.out.println("Texts on the screen:");
        for (String text : shownTexts(window, new ArrayList<>())) {
            System.out.println("  " + text.replace("\n", " / "));
        }
    }

    /** The screen of this app that the activity starts first, waiting up to 5 s for it; null if none. */
    private static Intent nextScreen(Activity activity) {
        Context context = activity.getApplicationContext();
        ShadowActivity shadow = shadowOf(activity);
        for (int ms = 0; ms < 5000 && shadow.peekNextStartedActivity() == null; ms += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Started in that step too may be requests for permissions (the system's dialogs); the screen is the
        // earliest started intent that is one of this app's activities.
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        Intent next = null;
        for (Intent intent : started) {
            ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
            if (next == null && target != null && target.activityInfo.packageName.equals(context.getPackageName())) {
                next = intent.setClassName(context, target.activityInfo.name);
            }
        }
        return next;
    }

    /** Creates, starts and resumes the activity of the intent. */
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The texts of the text views that are on screen (shown and not scrolled or paged out of sight). */
    private static List<String> shownTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}

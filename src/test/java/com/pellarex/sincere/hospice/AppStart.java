/*
 * Boots the app in Robolectric and saves its first real screen as a PNG. After StubServer is up,
 * the launcher activity is set up and the main looper is idled until the launcher starts another
 * activity. That activity is then built from the same intent, laid out and drawn into a bitmap.
 */
package com.pellarex.sincere.hospice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pellarex.sincere.hospice.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app the way Android would: the stub web service, then the launcher activity; once the
 * splash has passed, the screen it opens is started and saved as target/app-start.png.
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = null;
        // Polls up to 100 times at 50 ms, about five seconds in all, for the splash to start its
        // next screen.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            // Idling runs the main-thread tasks posted so far, such as the launcher's delayed
            // start.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
        }
        // The class is resolved from the intent, so whichever screen the launcher chose is the one
        // started.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = shown.getWindow().getDecorView();
        // Sized from the decor view after setup, so the bitmap matches the laid-out screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("buildDir", "target") + "/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getSimpleName() + "; screen saved to target/app-start.png");
    }
}

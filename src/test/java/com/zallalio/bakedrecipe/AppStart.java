package com.zallalio.bakedrecipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zallalio.bakedrecipe.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import recipeserver.AppServer;

/**
 * The start command (README): starts the stand-in server, launches the app at its launcher activity
 * under Robolectric, follows each activity it starts, and writes a PNG of every screen to
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startProviders();
        AppServer server = Host.startServer();
        System.out.println("Stand-in server: " + server.url());
        File screens = new File("target/screens");
        screens.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Follows at most five screens and stops early once an activity starts nothing, so a chain
        // of starts that loops still ends.
        for (int i = 0; activity != null && i < 5; i++) {
            // Runs work posted to the main thread before the screen is drawn and its next start is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // A decor view not yet laid out has width 0, and createBitmap rejects a zero size, so
            // such a screen is skipped but still followed.
            if (root.getWidth() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // Named after the activity class, so a second visit to the same activity
                // overwrites its file.
                File png = new File(screens, activity.getClass().getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen of " + activity.getClass().getSimpleName() + ": " + png.getAbsolutePath());
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only the first activity each screen starts is followed, built with the started
            // intent so it sees that intent's extras.
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }
}

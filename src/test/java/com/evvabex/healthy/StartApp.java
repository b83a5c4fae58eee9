/*
 * Launches the app under Robolectric as the home screen would. It asks the package manager which
 * activity answers a MAIN/LAUNCHER intent for this package, builds that activity with the same
 * intent, then lets the main looper and the server's replies run for about three seconds. It then
 * walks the decor view to print each visible, non-blank text, and draws the same view onto a white
 * bitmap that it saves as a PNG.
 */
package com.evvabex.healthy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): `mvn test -Dtest=StartApp`. Starts the API stand-in, then the launcher activity that
 * the manifest names, as a user's tap on the icon would; prints the texts on the screen and saves a screenshot to
 * target/screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in: " + server.url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first matching activity; if no launcher activity is declared, the list
        // is empty and this throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // buildActivity needs a Class, not a name, so the resolved name is loaded here; asSubclass
        // fails at once if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // A wall-clock window instead of a fixed number of idle passes, so replies that arrive on
        // network threads have time to be posted and then run; at 50 ms per pass this is about 60
        // passes.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + info.activityInfo.name + ":");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is filled white first because a new ARGB_8888 bitmap is transparent, and
        // views without a background would otherwise be drawn over transparency.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // A relative path, resolved against the working directory of the test run, which for Maven
        // is the project folder.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so children of an invisible
        // container are skipped even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so texts print in the order the layout nests them.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

package de.quaneza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app on Robolectric, Android's stand-in host here. It starts the manifest's
 * launcher activity through the application class the manifest names, or the activity named by
 * -Dactivity=<class> with the intent extras -Dextras=key=value,key=value; follows the activities
 * that the screen starts, lets the main looper and the background work settle, prints the visible
 * texts of the screen and writes a PNG of it to target/start.png. The backend stand-in
 * (stubs/backend) is started first unless it already runs.
 *
 *   mvn -q test -Dtest=Start [-Dactivity=...] [-Dextras=...] [-Dsettle=seconds]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends HostedTest {

    @Test
    public void start() throws Exception {
        Intent intent;
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        long settle = Long.parseLong(System.getProperty("settle", "5")) * 1000;

        Activity activity = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            System.out.println("== starting " + intent);
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            activity = controller.get();
            settle(settle);
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(activity.getPackageManager()));
            }
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== screen of " + activity.getClass().getName());
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        finishAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }
}

package de.quaneza.scratch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.quaneza.HostedTest;

import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h640dp")
public class ScratchTour extends HostedTest {
    @Test
    public void tour() throws Exception {
        for (String spec : System.getProperty("tour", "").split(";")) {
            if (spec.isEmpty()) continue;
            String[] parts = spec.split("\\|");
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), parts[0]);
            Bundle params = new Bundle();
            for (int i = 1; i < parts.length; i++) {
                String[] kv = parts[i].split("=", 2);
                if (kv[0].startsWith("p.")) params.putString(kv[0].substring(2), kv[1]);
                else intent.putExtra(kv[0], kv[1]);
            }
            if (!params.isEmpty()) intent.putExtra("params", params);
            System.out.println("== starting " + intent + " " + params);
            try {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(parts[0]).asSubclass(Activity.class), intent).setup().visible();
                Activity a = c.get();
                settle(6000);
                View root = a.getWindow().getDecorView();
                System.out.println("== screen of " + a.getClass().getName() + " finishing=" + a.isFinishing());
                for (String t : texts(root)) System.out.println("  " + t);
                Intent next = shadowOf(a).getNextStartedActivity();
                System.out.println("== next: " + next);
            } catch (Throwable t) {
                System.out.println("== FAILED " + parts[0]);
                t.printStackTrace(System.out);
            }
        }
    }
}

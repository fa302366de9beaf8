/*
 * Starts the app under Robolectric as its launcher would, then prints the texts on the first
 * screen and saves a picture of it. The main method runs the Launch test through JUnitCore and
 * passes the picture path in a system property. It prints the trace of any failure and exits with
 * 0 on success and 1 otherwise. Launch prepares the phone, finds the launcher activity through the
 * package manager, builds it by class name and runs the main looper before reading the screen.
 */
package com.braroria.jcz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way Android does, under Robolectric as the phone (SD card mounted, IMEI set):
 * finds the launcher activity in the manifest, creates the application and that activity, prints
 * the texts its views show and saves a picture of the screen (target/start.png, or the first
 * argument). Not a test: run it with the README's start command.
 */
public class Start {
    public static void main(String[] args) {
        // The test cannot take the program's arguments, so the path goes through a system property
        // that the test reads back.
        System.setProperty("start.picture", args.length > 0 ? args[0] : "target/start.png");
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code tells a script whether the start succeeded.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = Phone.setUp();
            // The launcher intent comes from the manifest, so no activity class is named here.
            Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("Launcher activity: " + main.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
                    .setup().get();
            // Lets work posted during startup finish before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            print(root, "");
            // The bitmap is as large as the laid-out decor view.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String picture = System.getProperty("start.picture");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + picture);
        }

        private static void print(View view, String indent) {
            // A view that is not visible is skipped together with all its children. Each level of
            // nesting adds two spaces of indent.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                String hint = text.getHint() == null ? "" : " (hint: " + text.getHint() + ")";
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}

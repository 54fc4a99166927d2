/*
 * Boots the app under Robolectric as a device would, and every test uses it as its launcher.
 * launch creates MusicService, registers its binder for bind requests, runs the manifest's
 * launcher activity through setup and drains the main looper. The start test then prints the
 * title, tempo and time labels and draws the window into a PNG.
 */
package com.example.administrator.speedmp3;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app on Robolectric, its host here: prints what the main screen shows and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Static so that tests can reach the running service and destroy it. Each launch replaces it.
     */
    static ServiceController<MusicService> service;

    /** Launches the launcher activity, with MusicService bound as the system would. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create();
        // Makes a bindService call for MusicService connect to this service's binder, the same
        // instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.get().onBind(null));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(launcher, intent).setup();
        // Runs work posted during setup, such as callbacks queued while binding, before any test
        // looks at the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        System.out.println("tempo: " + ((TextView) activity.findViewById(R.id.txtTempo)).getText());
        System.out.println("time:  " + ((TextView) activity.findViewById(R.id.txtPos)).getText());
        View root = activity.getWindow().getDecorView();
        // The window has no real size here, so the root is measured and laid out at exactly 480 by
        // 800 before drawing into a bitmap of that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}

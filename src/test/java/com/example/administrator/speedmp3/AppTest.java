package com.example.administrator.speedmp3;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/** Launches the app for each test; helpers that act on it as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Bytes a second of the test songs: 8 kHz, mono, 16 bits. */
    static final int BPS = 16000;
    ActivityController<? extends Activity> controller;
    MainActivity main;

    @Before
    public void launch() throws Exception {
        // These statics outlive one test, so each test starts with no song, no channel and tempo
        // 25. The tempo label is 50 + 2 × progress, so 25 shows 100%.
        MainActivity.position = -1;
        MainActivity.title_list = new ArrayList<String>();
        MusicService.chan = MusicService.length = 0;
        MainActivity.tempoProgress = 25;
        controller = Start.launch();
        main = (MainActivity) controller.get();
    }

    /** Writes silent WAV files of the given lengths in seconds to the Music folder: song0.wav, song1.wav, ... */
    static File songs(int... seconds) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        for (int i = 0; i < seconds.length; i++) {
            // 8000 frames a second × 2 bytes × 1 channel gives the 16000 bytes of BPS.
            AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
            // All-zero bytes are silence. The frame count is seconds × 8000, so song0 of 3 s holds
            // 48000 bytes.
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[seconds[i] * BPS]), format, seconds[i] * 8000),
                    AudioFileFormat.Type.WAVE, new File(dir, "song" + i + ".wav"));
        }
        return dir;
    }

    static void idle(long millis) {
        // Moves the main looper's clock, which is also the uptime clock that the BASS stub plays
        // channels by.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void click(int id) {
        main.findViewById(id).performClick();
        // Runs the tasks that the click posted before the caller checks anything.
        idle(0);
    }

    /** Picks a drawer item and returns the screen that it started. */
    Intent drawer(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Taking the next started screen removes it, so each call sees a new one.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the library from the drawer, taps the song at index and hands the result back to the player. */
    Activity choose(int index) {
        Intent intent = drawer(R.id.library);
        // Robolectric does not start the screen by itself, so it is built from the intent the
        // drawer sent.
        Activity library = Robolectric.buildActivity(com.Library.SlidingTabLayout.class, intent).setup().get();
        ListView list = (ListView) library.findViewById(R.id.song_list);
        shadowOf(list).performItemClick(index);
        ShadowActivity result = shadowOf(library);
        // Delivers the library's result to the player as onActivityResult would.
        shadowOf(main).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        idle(0);
        return library;
    }

    String title() {
        return main.getSupportActionBar().getTitle().toString();
    }

    int image(int id) {
        // The resource id of the drawable shows which icon a button has.
        return shadowOf(((android.widget.ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

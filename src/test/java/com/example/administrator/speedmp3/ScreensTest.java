/*
 * Covers the library, sleep timer, settings and donate screens. Each test opens a screen from the
 * player's drawer or menu and checks that the started intent targets the expected class. It then
 * builds that screen from the intent with open, acts on it, and feeds any result back into the
 * player with receiveResult. Where a countdown runs, it moves time with idle.
 */
package com.example.administrator.speedmp3;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Library.SlidingTabLayout;
import com.Zenbevex.TimerActivity;
import com.settings.SettingActivity;
import com.taltenia.Donate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {
    /**
     * Fails the test if the intent names another class. Otherwise it creates, starts and resumes
     * the screen from that same intent.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theLibraryListsTheMusicFolderAndHandsBackTheTappedSong() throws Exception {
        // One song moves into a subfolder and a text file is added, so the list must hold both
        // songs and skip notes.txt. Since song0.wav sorts before sub, the order is song0, then
        // song1.
        File music = songs(1, 2);
        new File(music, "sub").mkdir();
        new File(music, "song1.wav").renameTo(new File(music, "sub/song1.wav"));
        new File(music, "notes.txt").createNewFile();
        Activity library = choose(1);
        ListView list = (ListView) library.findViewById(R.id.song_list);
        assertEquals(2, list.getCount());
        Intent result = shadowOf(library).getResultIntent();
        // The library answers with code 2, index 1 and the moved file's path, which must match
        // that song's entry in the returned map.
        assertEquals(2, shadowOf(library).getResultCode());
        assertEquals(Arrays.asList("song0.wav", "song1.wav"), result.getStringArrayListExtra("song_list"));
        assertEquals(1, result.getIntExtra("position", -1));
        assertTrue(result.getStringExtra("path").endsWith("/Music/sub/song1.wav"));
        assertEquals(result.getStringExtra("path"), ((HashMap) result.getSerializableExtra("path_map")).get("song1.wav"));
        assertTrue(library.isFinishing());
        assertEquals("song1.wav", title());
        // Handing the result back loads song1, and its 2 seconds show as the service's length.
        assertEquals(2, MusicService.length);
    }

    /** Opens the sleep timer, types the text and presses OK. */
    TimerActivity timer(Intent intent, String text) {
        TimerActivity timer = open(TimerActivity.class, intent);
        ((EditText) timer.findViewById(R.id.timer_edit)).setText(text);
        timer.findViewById(R.id.OK).performClick();
        return timer;
    }

    @Test
    public void theSleepTimerCountsDownAndEndsTheApp() {
        // The sleep timer opens from both the overflow menu and the drawer.
        shadowOf(main).clickMenuItem(R.id.sleep_setting1);
        assertEquals(TimerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Intent intent = drawer(R.id.sleep_setting);
        TimerActivity timer = timer(intent, "5");
        ShadowActivity result = shadowOf(timer);
        // Pressing OK with 5 answers with code 1 and time 5, and closes the timer screen.
        assertEquals(1, result.getResultCode());
        assertEquals(5, result.getResultIntent().getIntExtra("time", 0));
        assertTrue(timer.isFinishing());

        shadowOf(main).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        idle(1000);
        // Once the result reaches the player, the countdown runs and shows the cancel button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cancel).getVisibility());
        idle(1000);
        assertEquals(" 5", ((android.widget.TextView) main.findViewById(R.id.time_text)).getText().toString());
        // After the same result is delivered again, the label still reads " 5" two seconds later.
        // The process is alive six seconds after that and is killed within one more second, which
        // also clears the saved tempo text.
        shadowOf(main).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        idle(2000);
        assertEquals(" 5", ((android.widget.TextView) main.findViewById(R.id.time_text)).getText().toString());
        idle(4000);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        idle(1000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
        assertNull(main.getSharedPreferences("data", Context.MODE_PRIVATE).getString("tempo_text", null));
    }

    @Test
    public void cancelStopsTheCountdown() {
        Intent intent = drawer(R.id.sleep_setting);
        // A countdown of 2 is cancelled after 1.5 seconds. The button hides, and five more seconds
        // pass without a kill.
        ShadowActivity result = shadowOf(timer(intent, "2"));
        shadowOf(main).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        idle(1500);
        click(R.id.cancel);
        assertEquals(View.GONE, main.findViewById(R.id.cancel).getVisibility());
        idle(5000);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theTimerKeepsItsScreenOpenForAnEmptyOrWrongTime() {
        // An empty entry only shows a toast and keeps the screen open. Text that isn't a number
        // also keeps it open and leaves the result RESULT_CANCELED.
        TimerActivity timer = timer(drawer(R.id.sleep_setting), "");
        assertEquals("please type time ", ShadowToast.getTextOfLatestToast());
        assertFalse(timer.isFinishing());
        ((EditText) timer.findViewById(R.id.timer_edit)).setText("abc");
        timer.findViewById(R.id.OK).performClick();
        assertFalse(timer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(timer).getResultCode());
    }

    @Test
    public void theTimerMenuOpensSettingsExitsAndGoesUp() {
        TimerActivity timer = open(TimerActivity.class, drawer(R.id.sleep_setting));
        // From the timer's menu, settings opens SettingActivity, up finishes the timer, and exit2
        // ends the app and finishes the player too.
        shadowOf(timer).clickMenuItem(R.id.action_settings1);
        assertEquals(SettingActivity.class.getName(), shadowOf(timer).getNextStartedActivity().getComponent().getClassName());
        shadowOf(timer).clickMenuItem(android.R.id.home);
        assertTrue(timer.isFinishing());
        shadowOf(timer).clickMenuItem(R.id.exit2);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsOpenDonateWhoseAccountIsCopied() {
        // Settings opens from both the menu and the drawer. Donate's account view copies the
        // account string to the clipboard and shows a toast.
        shadowOf(main).clickMenuItem(R.id.action_settings1);
        SettingActivity settings = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(SettingActivity.class.getName(), drawer(R.id.action_settings).getComponent().getClassName());
        settings.findViewById(R.id.donate).performClick();
        Donate donate = open(Donate.class, shadowOf(settings).getNextStartedActivity());
        donate.findViewById(R.id.account).performClick();
        ClipboardManager clipboard = (ClipboardManager) donate.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(donate.getString(R.string.account), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copy succeed", ShadowToast.getTextOfLatestToast());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}

/*
 * Drives the player screen as a person would and checks both the views and the audio state, which
 * it reads through MusicService.chan from the BASS stub. Each test starts from AppTest's launch,
 * writes silent 8 kHz mono 16-bit WAV songs, picks one with choose and moves time with idle. The
 * stub's playback position follows the main looper's clock, so one second of idle is exactly BPS
 * bytes and positions can be compared for equality.
 */
package com.example.administrator.speedmp3;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {
    SeekBar bar(int id) {
        return (SeekBar) main.findViewById(id);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Byte offset of the current channel. Divided by BPS it gives seconds, so 32000 is two seconds
     * in.
     */
    long position() {
        return BASS.BASS_ChannelGetPosition(MusicService.chan, BASS.BASS_POS_BYTE);
    }

    boolean playing() {
        return BASS.BASS_ChannelIsActive(MusicService.chan) == BASS.BASS_ACTIVE_PLAYING;
    }

    @Test
    public void opensWithToolbarDrawerAndControlsAndBindsTheService() {
        assertEquals("SpeedMP3", title());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // AppTest sets tempo progress 25, which reads 100%. Elsewhere 50 reads 150% and 0 reads
        // 50%.
        assertEquals("100%", text(R.id.txtTempo));
        assertEquals(100, bar(R.id.tempo_bar).getMax());
        assertEquals(R.drawable.play, image(R.id.play));
        assertEquals(MusicService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(main.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void aSongFromTheLibraryPlaysAndNotifies() throws Exception {
        songs(3);
        choose(0);
        assertEquals("song0.wav", title());
        assertTrue(playing());
        // The seek bar counts whole seconds, so a 3-second song has a maximum of 3.
        assertEquals(3, bar(R.id.seekBar).getMax());
        assertEquals(" 00:00 / 00:03", text(R.id.txtPos));
        assertEquals(R.drawable.pause, image(R.id.play));
        long start = position();
        idle(2000);
        // Two seconds of idle at 16000 bytes a second must move the position exactly 32000 bytes.
        assertEquals(start + 2 * BPS, position());
        // The service must be in the foreground with an ongoing notification that opens
        // MainActivity.
        int id = shadowOf(Start.service.get()).getLastForegroundNotificationId();
        assertNotEquals(0, id);
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        int chan = MusicService.chan;
        // Destroying the service must free its channel, so the stub no longer knows the handle. It
        // must also end the app.
        Start.service.destroy();
        assertEquals(-1, BASS.BASS_ChannelGetLength(chan, 0));
        assertEquals(BASS.BASS_ERROR_HANDLE, BASS.BASS_ErrorGetCode());
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void playPausesAndSkipsWalkTheList() throws Exception {
        // With no song chosen, the skip buttons only show a toast and play creates no channel.
        click(R.id.rewind_skip);
        assertEquals("No song selected!", ShadowToast.getTextOfLatestToast());
        click(R.id.forward_skip);
        assertEquals("No song selected!", ShadowToast.getTextOfLatestToast());
        click(R.id.play);
        assertEquals(0, MusicService.chan);

        java.io.File music = songs(3, 3);
        choose(0);
        // Play toggles between pause, shown by the play icon, and resume, shown by the pause icon.
        click(R.id.play);
        assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(MusicService.chan));
        assertEquals(R.drawable.play, image(R.id.play));
        long paused = position();
        idle(1000);
        assertEquals(paused, position());
        click(R.id.play);
        assertTrue(playing());
        assertEquals(R.drawable.pause, image(R.id.play));

        click(R.id.rewind_skip);
        assertEquals("The first song already!", ShadowToast.getTextOfLatestToast());
        click(R.id.forward_skip);
        assertEquals("song1.wav", title());
        assertEquals(1, MainActivity.position);
        assertTrue(playing());
        click(R.id.forward_skip);
        assertEquals("The last song already!", ShadowToast.getTextOfLatestToast());
        click(R.id.rewind_skip);
        assertEquals("song0.wav", title());
        // Once the next file is deleted, the stream can't open, so skipping shows a toast and chan
        // ends at 0.
        new java.io.File(music, "song1.wav").delete();
        click(R.id.forward_skip);
        assertEquals("Selected file couldn't be loaded!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MusicService.chan);
    }

    @Test
    public void theTempoBarSetsTheTempoAndLabels() throws Exception {
        songs(3, 3);
        // A tempo set before any song exists must still apply when the next channel is built, here
        // at a rate ratio of 1.5.
        bar(R.id.tempo_bar).setProgress(50);
        assertEquals("150%", text(R.id.txtTempo));
        choose(0);
        click(R.id.forward_skip);
        assertEquals(1.5f, BASS_FX.BASS_FX_TempoGetRateRatio(MusicService.chan), 0);
        // A 3-second song at 1.5× lasts 3 / 1.5 = 2 seconds.
        assertEquals(" 00:00 / 00:02", text(R.id.txtPos));
        long start = position();
        idle(1000);
        // At 1.5×, one second covers 16000 × 3 / 2 = 24000 bytes.
        assertEquals(start + BPS * 3 / 2, position());
        bar(R.id.tempo_bar).setProgress(0);
        assertEquals("50%", text(R.id.txtTempo));
        assertTrue(text(R.id.txtPos).endsWith(" / 00:06"));
        bar(R.id.tempo_bar).setProgress(25);
        assertEquals("100%", text(R.id.txtTempo));
        assertEquals(1f, BASS_FX.BASS_FX_TempoGetRateRatio(MusicService.chan), 0);
    }

    @Test
    public void thePositionBarAndFastButtonsSeek() throws Exception {
        songs(10);
        choose(0);
        bar(R.id.seekBar).setProgress(5);
        // A programmatic setProgress raises no touch events, so the test fires onStopTrackingTouch
        // itself.
        shadowOf(bar(R.id.seekBar)).getOnSeekBarChangeListener().onStopTrackingTouch(bar(R.id.seekBar));
        assertEquals(5 * BPS, position());
        click(R.id.fast_forward);
        // Fast forward jumps 4 seconds, from 5 to 9. The next press stops at the 10-second end,
        // and rewind then goes back 4 seconds to 6.
        assertEquals(9 * BPS, position());
        click(R.id.fast_forward);
        assertEquals(10, bar(R.id.seekBar).getProgress());
        click(R.id.fast_rewind);
        assertEquals(6 * BPS, position());
    }

    /** Waits, at most 4 s, for the end of the song to start another channel. */
    void nextChannel() {
        // Polls in 250 ms steps until the end of the song replaces the channel handle, then
        // requires the new channel to be playing.
        int chan = MusicService.chan;
        for (int i = 0; i < 16 && MusicService.chan == chan; i++) {
            idle(250);
        }
        assertNotEquals(chan, MusicService.chan);
        assertTrue(playing());
    }

    @Test
    public void theEndOfASongFollowsThePlayMode() throws Exception {
        songs(2, 2);
        choose(0);
        int chan = MusicService.chan;
        // In the default mode, a 2-second song left for 4 seconds just stops, and its channel
        // stays current.
        idle(4000);
        assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(chan));
        assertEquals(chan, MusicService.chan);

        // One press gives repeat-one, so song1 restarts on a new channel at the same index.
        click(R.id.repeat_one);
        choose(1);
        nextChannel();
        assertEquals(1, MainActivity.position);
        assertEquals("song1.wav", title());

        // A second press gives repeat-all, which wraps from index 1, the last song, back to 0 and
        // then goes on to 1.
        click(R.id.repeat_one);
        assertEquals(R.drawable.repeat_all, image(R.id.repeat_one));
        nextChannel();
        assertEquals(0, MainActivity.position);
        assertEquals("song0.wav", title());
        nextChannel();
        assertEquals(1, MainActivity.position);

        // Random order can't be predicted, so only the match between title and index is checked.
        click(R.id.random);
        nextChannel();
        assertEquals(MainActivity.title_list.get(MainActivity.position), title());
    }

    @Test
    public void abRepeatLoopsBetweenItsMarks() throws Exception {
        songs(8);
        choose(0);
        idle(1500);
        // A is marked about 1.5 s in and B two seconds later. Marking B sends playback back to the
        // second held in progress_A.
        click(R.id.ab_repeat);
        assertEquals("A-", text(R.id.text_ab));
        idle(2000);
        click(R.id.ab_repeat);
        assertEquals("A-B", text(R.id.text_ab));
        assertEquals(MainActivity.progress_A * BPS, position());
        // For eight seconds the seek bar must never pass B by more than one second.
        for (int i = 0; i < 8; i++) {
            idle(1000);
            assertTrue(bar(R.id.seekBar).getProgress() <= MainActivity.progress_B + 1);
        }
        assertTrue(playing());
        // A third press clears the marks, so the 8-second song plays on to its end and stops.
        click(R.id.ab_repeat);
        idle(8000);
        assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(MusicService.chan));
    }

    @Test
    public void theVolumeButtonMutesAndUnmutes() {
        click(R.id.volume);
        assertEquals(0, BASS.BASS_GetVolume(), 0);
        assertEquals(R.drawable.volume_off, image(R.id.volume));
        click(R.id.volume);
        assertEquals(1, BASS.BASS_GetVolume(), 0);
        assertEquals(R.drawable.volume_on, image(R.id.volume));
    }

    @Test
    public void theTempoIsRestoredAfterStopAndExitClearsIt() throws Exception {
        bar(R.id.tempo_bar).setProgress(50);
        // Destroying the screen must remove its pending update runnable.
        controller.pause().stop().destroy();
        assertFalse(main.handler.hasCallbacks(main.updateThread));
        // A fresh player screen must read back the saved tempo: progress 50 with a 150% label.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(50, bar(R.id.tempo_bar).getProgress());
        assertEquals("150%", text(R.id.txtTempo));

        shadowOf(main).clickMenuItem(R.id.exit1);
        assertNull(main.getSharedPreferences("data", Context.MODE_PRIVATE).getString("tempo_text", null));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Resets the kill record and saves the tempo text again, so the drawer's exit can be
        // checked the same way.
        ShadowProcess.clearKilledProcesses();
        main.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("tempo_text", "150%").commit();
        drawer(R.id.exit);
        assertNull(main.getSharedPreferences("data", Context.MODE_PRIVATE).getString("tempo_text", null));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aRingingCallPausesTheOutput() throws Exception {
        songs(5);
        choose(0);
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call must hold the position still. Back at idle, playback goes on, and two
        // seconds add 32000 bytes.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        long rang = position();
        idle(2000);
        assertEquals(rang, position());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(2000);
        assertEquals(rang + 2 * BPS, position());
    }
}

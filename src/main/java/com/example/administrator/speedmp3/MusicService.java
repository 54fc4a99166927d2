/*
 * Plays one audio file at a time through the BASS library, driven by a bound client through
 * MyBinder. The handle of the current channel lives in the static field chan, so the binder,
 * onDestroy and other classes reach the same stream. play_new frees the previous channel, loads
 * the file named in MainActivity.path, wraps it in a reverse stream and then a tempo stream, and
 * plays the result. play and pause act on whatever chan holds. onCreate builds the notification
 * once, and play_new and play reuse it.
 */
package com.example.administrator.speedmp3;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

public class MusicService extends Service {
    private MyBinder myBinder;
    /**
     * Handle of the outermost (tempo) stream; it is 0 when a load or wrap step failed.
     */
    public static int chan;
    /**
     * Playing time of chan in whole seconds, set by play_new.
     */
    public static int length;
    public MusicService() {
    }

    @Override
    public void onCreate() {
       super.onCreate();
        myBinder = new MyBinder();
        initNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onDestroy() {
        Log.d("test2", "service destroyed..");
        // Freeing the tempo stream also frees its reverse source, because that stream was created
        // with BASS_FX_FREESOURCE.
        BASS.BASS_StreamFree(chan);
        MyApplication.getInstance().exit();
        super.onDestroy();
    }

    public class MyBinder extends Binder{
        public void play_new(){
            // play the selected file
            String file=MainActivity.path;
            Log.d("test", "free 前面  " + BASS.BASS_ChannelIsActive(chan));
            // When the old channel is paused, the output is stopped and restarted before that
            // channel is freed.
            if( BASS.BASS_ChannelIsActive(chan)==BASS.BASS_ACTIVE_PAUSED) {
                Log.d("test", BASS.BASS_GetVolume() + "音量");
                BASS.BASS_Stop();
                BASS.BASS_Start();
            }
            // The previous stream is freed before chan is overwritten, so the old handle is not
            // lost.
            BASS.BASS_StreamFree(chan);
            // The file is first opened as a stream, and only if that returns 0 is it loaded as a
            // music module; chan stays 0 when both fail.
            if ((chan=BASS.BASS_StreamCreateFile(file, 0, 0, 2228224))==0
                    &&	(chan=BASS.BASS_MusicLoad(file, 0, 0, 2228736, 0))==0)
            {
                Toast toast = Toast.makeText(MyApplication.getContext(), "Selected file couldn't be loaded!", Toast.LENGTH_LONG);
                toast.show();
            }
            else
            {
                // create a reversed stream from the decoding channel; source keeps the stream that is
                // freed if the next step fails
                int source=chan;
                if ((chan=BASS_FX.BASS_FX_ReverseCreate(source, 2f /*2 second decoding buffer*/, 2162688))==0)
                {
                    Toast toast = Toast.makeText(MyApplication.getContext(), "Couldn't create a reversed stream!", Toast.LENGTH_LONG);
                    toast.show();
                    BASS.BASS_StreamFree(source);
                }else if ((chan=BASS_FX.BASS_FX_TempoCreate(source=chan, BASS_FX.BASS_FX_FREESOURCE))==0) {
                    Toast toast = Toast.makeText(MyApplication.getContext(), "Couldnt create a resampled stream!", Toast.LENGTH_LONG);
                    toast.show();
                    BASS.BASS_StreamFree(source);
                }
                else
                {
                    // let the reversed source play forwards
                    BASS.BASS_ChannelSetAttribute(BASS_FX.BASS_FX_TempoGetSource(chan), 69632, 1f);

                    // The byte length is converted to seconds and the int cast truncates it, so
                    // 183.7 seconds is stored as 183.
                    length=(int) BASS.BASS_ChannelBytes2Seconds(chan, BASS.BASS_ChannelGetLength(chan, BASS.BASS_POS_BYTE));

                    Log.d("test", "play service " + chan);
                    BASS.BASS_ChannelPlay(chan, false);
                    // The slider value maps linearly to the tempo attribute: progress 25 gives 0,
                    // 50 gives 50 and 0 gives -50.
                    BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO, MainActivity.tempoProgress*2 - 50);
                    MainActivity.UpdatePositionLabel();
                    MyApplication.mNotifyManager.notify(1, MyApplication.notification);
                    //前台service
                    startForeground(1, MyApplication.notification);
                }
            }
        };
        //播放已加载
        public void play(){
            BASS.BASS_ChannelPlay(chan, false);
            MyApplication.mNotifyManager.notify(1, MyApplication.notification);
        };
        //暂停播放
        public void pause(){
            BASS.BASS_ChannelPause(chan);
        };

    }
    //得到notification
    public void initNotification(){
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent penIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        MyApplication.mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        MyApplication.contentView = new RemoteViews(getPackageName(), R.layout.notification);
        MyApplication.mBuilder = new NotificationCompat.Builder(this);
        MyApplication.mBuilder.setContentTitle(" ").setContentText(" ").setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true).setContentIntent(penIntent);
        MyApplication.notification = MyApplication.mBuilder.build();
    }
}

/*
 * Runs the main playback screen of a music player that can change tempo. It links the on-screen
 * controls to a bound MusicService and to the BASS audio engine through the static channel
 * MusicService.chan, and keeps the playlist in static fields that other screens fill through
 * activity results. Every control click goes through onClick, and each track change reuses it by
 * setting path and position and then calling onClick(play_new). A Handler re-posts updateThread
 * every second to move the position bar; the bar's listener then relabels the time, applies A-B
 * repeat and picks the next track at the end of the channel. A second Handler runs the sleep
 * countdown, and tempo is saved in onStop and restored in onCreate.
 */
package com.example.administrator.speedmp3;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Library.SlidingTabLayout;
import com.Zenbevex.TimerActivity;
import com.settings.SettingActivity;
import com.umeng.analytics.MobclickAgent;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener , View.OnClickListener {

    /**
     * Song titles in playlist order. position indexes this list, and each title is the key into
     * path_map for its file path.
     */
    public static ArrayList<String> title_list = new ArrayList<String>();
    /**
     * File path of the track to play, assigned just before each onClick(play_new) call.
     */
    public static String path;
    /**
     * Raw map from song title to file path. Values are cast to String when read.
     */
    public static HashMap path_map;
    /**
     * Used both as the request code when starting TimerActivity and as the resultCode that
     * onActivityResult checks. It is also the Message.what value for time_handler.
     */
    private int SET_TIME = 1;
    /**
     * Request code for the library screen, and the resultCode onActivityResult expects back from
     * it.
     */
    private int TRANSFER_SONG = 2;

    /**
     * 当前正在播放列表位置
     */
    public static int position = -1;
    static {
        // Loads the native BASS and BASS_FX libraries once, when the class is loaded, before any
        // BASS call made from this class.
        System.loadLibrary("bass");
        System.loadLibrary("bass_fx");
    }
    /**
     * SeekBar变速条
     */
    public SeekBar tempoSeekbar;

    /**
     * Set only in onServiceConnected, so the play, pause and play_new paths of onClick need the
     * bind to have completed first.
     */
    private MusicService.MyBinder binder_service;

    /**
     * 定时退出剩余的秒数，-1 表示未设置
     */
    private int mtime = -1;

    /**
     * A-B重复功能
     */
    public static int progress_A, progress_B;
    /**
     * 变速百分比字符串
     */
    public  String s;
    /**
     * Seek Bar歌曲进度条
     */
    public static SeekBar posSeekbar;
    /**
     * Assigned in initImageView and passed to the drawer toggle in initDrawer, so initImageView
     * must run first.
     */
    private Toolbar toolbar;
    /**
     * ImageView对象
     */
    private ImageView fast_forward,fast_rewind,bnForward, bnRewind,vPlay,bnABrepeat,bnVolume,bnRandom,bnRepeatone,cancel,play_new;
    /**
     * Shows "A-" or "A-B". Together with bnABrepeat's alpha it holds the A-B repeat state that
     * onClick and the position bar listener both read.
     */
    private TextView text_ab;
    /**
     * 倒计时时间显示，默认不显示
     */
    private TextView textTime;
    /**
     * 当前播放歌曲时间进度
     */
    private static TextView txtPos;
    private String song_name_saved;
    /**
     * 保存的变速字符串
     */
    private String tempo_text_saved;
    private int tempo_saved;

    /**
     * Seek Bar的初始位置
     */
    public static int tempoProgress=25;

    /**
     * A back press closes the open navigation drawer first. Only when the drawer is closed does
     * the default back behaviour run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * Each id is tested separately and the call always falls through to super. Exit clears the
     * "data" preferences, so the next onCreate skips tempo restore. The sleep item expects its
     * result under SET_TIME.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_settings1) {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(intent);
        }
        if(id == R.id.exit1) {
            SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
            MyApplication.getInstance().exit();
        }
        if(id == R.id.sleep_setting1) {
            Intent intent = new Intent(MainActivity.this, TimerActivity.class);
            startActivityForResult(intent, SET_TIME);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Dispatches on the clicked view's id. Track-changing code also calls this directly with
     * play_new to start a new song.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stops the countdown and resets mtime to -1, so no tick can reach the exit branch.
            case R.id.cancel:
                Log.d("test","取消");
                thread_handler.removeCallbacks(thread_time);
                mtime=-1;
                textTime.setText("");
                cancel.setVisibility(View.GONE);
                break;
            // Resets the bar to the new track: max becomes MusicService.length, progress goes to
            // 0, and the time label is recomputed.
            case R.id.play_new:
                binder_service.play_new();
                Log.d("test","play_new 有执行");
                posSeekbar.setMax(MusicService.length);
                posSeekbar.setProgress(0);
                vPlay.setImageResource(R.drawable.pause);
                UpdatePositionLabel();
                break;
            case R.id.play:
                // A channel handle of 0 means no stream is loaded, so the button does nothing.
                if (MusicService.chan != 0) {
                    if (BASS.BASS_ChannelIsActive(MusicService.chan) == BASS.BASS_ACTIVE_PLAYING) {
                        binder_service.pause();
                        vPlay.setImageResource(R.drawable.play);
                    } else {
                        Log.d("test","1");
                        binder_service.play();
                        vPlay.setImageResource(R.drawable.pause);
                    }
                }
                break;
            // Steps back only from index 1 or higher. position -1 means nothing was chosen from
            // the library, and 0 means the first title is already playing.
            case R.id.rewind_skip:
                if (position > 0) {
                    position--;
                    String title_last = title_list.get(position);
                    String path_last = (String) path_map.get(title_last);
                    path = path_last;
                    onClick(play_new);
                    getSupportActionBar().setTitle(title_last);
                }
                else if (position == -1) {
                    Toast.makeText(MainActivity.this, "No song selected!", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(MainActivity.this, "The first song already!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forward_skip:
                // With position -1 and a list of 3 titles, -1 < 2 holds, so playback moves to
                // index 0. The "No song selected" toast is reached only when the list is empty.
                if (position < title_list.size()-1) {
                    position++;
                    String title_next = title_list.get(position);
                    String path_next = (String) path_map.get(title_next);
                    path = path_next;
                    onClick(play_new);
                    getSupportActionBar().setTitle(title_next);
                }
                else if (position == -1) {
                    Toast.makeText(MainActivity.this, "No song selected!", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(MainActivity.this, "The last song already!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.random:
                // Shuffle is on only at alpha 255; any other alpha counts as off. initImageView
                // starts it at 100.
                if (bnRandom.getImageAlpha() != 255) {
                    bnRandom.setImageAlpha(255);
                }
                else if (bnRandom.getImageAlpha() == 255) {
                    bnRandom.setImageAlpha(100);
                }
                break;
            case R.id.repeat_one:
                // Cycles three states stored in the image alpha: 100 means off, 254 means repeat
                // one, 255 means repeat all with the repeat_all icon. The end-of-track code reads
                // these exact alphas, so they must not change independently. The tag mirrors the
                // drawable shown.
                if (bnRepeatone.getImageAlpha() == 100) {
                    bnRepeatone.setImageAlpha(254);
                    bnRepeatone.setTag(R.drawable.repeat_one);
                }
                else if (bnRepeatone.getImageAlpha() == 254) {
                    bnRepeatone.setImageResource(R.drawable.repeat_all);
                    bnRepeatone.setTag(R.drawable.repeat_all);
                    bnRepeatone.setImageAlpha(255);
                }
                else if (bnRepeatone.getImageAlpha() == 255) {
                    bnRepeatone.setImageResource(R.drawable.repeat_one);
                    bnRepeatone.setTag(R.drawable.repeat_one);
                    bnRepeatone.setImageAlpha(100);
                }
                break;
            case R.id.ab_repeat:
                // The first click records point A from the bar. The second records B and seeks
                // back to A. The third sets alpha 100, which disables the loop while the text
                // stays "A-B" until the next first click.
                if (bnABrepeat.getImageAlpha() == 100) {
                    bnABrepeat.setImageAlpha(255);
                    text_ab.setText("A-");
                    progress_A = posSeekbar.getProgress();
                }
                else if (bnABrepeat.getImageAlpha() == 255 && text_ab.getText().equals("A-")) {
                    text_ab.setText("A-B");
                    progress_B = posSeekbar.getProgress();
                    BASS.BASS_ChannelSetPosition(MusicService.chan,
                            BASS.BASS_ChannelSeconds2Bytes(MusicService.chan,progress_A),BASS.BASS_POS_BYTE);
                }
                else if (bnABrepeat.getImageAlpha() == 255 && text_ab.getText().equals("A-B")) {
                    bnABrepeat.setImageAlpha(100);
                }
                break;
            case R.id.volume:
                // Toggles BASS master volume between 0 and 1. Any other level matches neither
                // branch and stays as it is.
                if (BASS.BASS_GetVolume() == 0) {
                    bnVolume.setImageResource(R.drawable.volume_on);
                    BASS.BASS_SetVolume(1);
                }
                else if (BASS.BASS_GetVolume() == 1){
                    bnVolume.setImageResource(R.drawable.volume_off);
                    BASS.BASS_SetVolume(0);
                }
                break;
            case R.id.fast_rewind:
                // Moves the bar back 4 units, which BASS_ChannelSeconds2Bytes treats as seconds.
                // The seek then reads getProgress again because SeekBar clamps to 0..max, so from
                // 2 the bar goes to 0 and the seek targets 0.
                int progress_now = posSeekbar.getProgress();
                posSeekbar.setProgress(progress_now-4);
                BASS.BASS_ChannelSetPosition(MusicService.chan,
                        BASS.BASS_ChannelSeconds2Bytes(MusicService.chan,posSeekbar.getProgress()),BASS.BASS_POS_BYTE);
                break;
            case R.id.fast_forward:
                // Same as fast rewind, 4 seconds ahead. The bar clamps at its max, which is the
                // track length.
                progress_now = posSeekbar.getProgress();
                posSeekbar.setProgress(progress_now+4);
                BASS.BASS_ChannelSetPosition(MusicService.chan,
                        BASS.BASS_ChannelSeconds2Bytes(MusicService.chan,posSeekbar.getProgress()),BASS.BASS_POS_BYTE);
                break;
            default:
                break;
        }
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.play_view) {
        }
        else if (id == R.id.library) {
            Intent intent = new Intent(MainActivity.this, SlidingTabLayout.class);
            startActivityForResult(intent,TRANSFER_SONG);
        } else if (id == R.id.sleep_setting) {
            Intent intent = new Intent(MainActivity.this, TimerActivity.class);
            startActivityForResult(intent,SET_TIME);
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(intent);
        } else if(id == R.id.exit) {
            SharedPreferences.Editor editor = getSharedPreferences("data",MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
            MyApplication.getInstance().exit();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Appends the current BASS error code to the message and shows it in a dialog through
     * runOnUiThread, so it can be called from any thread. The text travels in RunnableParam.param.
     */
    public void Error(String es)  {
        String s=String.format("%s\n(error code: %d)", es, BASS.BASS_ErrorGetCode());
        runOnUiThread(new RunnableParam(s) {
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage((String)param)
                        .setPositiveButton("OK",null)
                        .show();
            }
        });
    }

    /**
     * Needs toolbar to be set already; syncState makes the toggle icon match the drawer's current
     * state.
     */
    public void initDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Creates handler, which updateThread and updateProgressBar depend on, so this must run before
     * them. It also sets alpha 100 on the shuffle, repeat and A-B buttons, the value the click
     * handlers read as off.
     */
    public void initImageView() {

        handler=new Handler();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textTime=(TextView) findViewById(R.id.time_text);
        cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        cancel.setVisibility(View.GONE);

        vPlay = (ImageView) findViewById(R.id.play);
        vPlay.setOnClickListener(this);
        bnABrepeat=(ImageView)findViewById(R.id.ab_repeat);
        bnABrepeat.setImageAlpha(100);
        bnABrepeat.setOnClickListener(this);
        bnVolume = (ImageView)findViewById(R.id.volume);
        bnVolume.setOnClickListener(this);

        play_new = (ImageView) findViewById(R.id.play_new);
        posSeekbar=(SeekBar)findViewById(R.id.seekBar);
        tempoSeekbar = (SeekBar) findViewById(R.id.tempo_bar);
        // For a bar max of 100, progress 25 gives 25*2-50 = 0 tempo change, which matches the
        // "100%" label set below.
        tempoSeekbar.setProgress(25);
        TextView tempoText = (TextView) findViewById(R.id.txtTempo);
        tempoText.setText("100%");

        text_ab=(TextView)findViewById(R.id.text_ab);
        bnRandom = (ImageView)findViewById(R.id.random);
        bnRandom.setImageAlpha(100);
        bnRandom.setOnClickListener(this);
        bnRewind = (ImageView) findViewById(R.id.rewind_skip);
        bnRewind.setOnClickListener(this);
        bnForward = (ImageView) findViewById(R.id.forward_skip);
        bnForward.setOnClickListener(this);
        fast_forward = (ImageView) findViewById(R.id.fast_forward);
        fast_forward.setOnClickListener(this);
        fast_rewind = (ImageView)findViewById(R.id.fast_rewind);
        fast_rewind.setOnClickListener(this);
        bnRepeatone = (ImageView)findViewById(R.id.repeat_one);
        bnRepeatone.setImageAlpha(100);
        bnRepeatone.setOnClickListener(this);
        txtPos = (TextView)findViewById(R.id.txtPos);

    }

    /**
     * Created in initImageView; runs updateThread on the main thread.
     */
    public Handler handler;
    public Runnable updateThread = new Runnable() {

        public void run() {
            double len=BASS.BASS_ChannelGetLength(MusicService.chan, BASS.BASS_POS_BYTE);//获取音轨的字节长度
            double pos=BASS.BASS_ChannelGetPosition(MusicService.chan, BASS.BASS_POS_BYTE);//以字节获取位置
            // Maps the byte position onto the seek bar's scale of MusicService.length. For
            // example, a byte position halfway through a track of length 240 gives 120. It then
            // re-posts itself, so the bar refreshes once a second until the activity is destroyed.
            int num= (int) ((pos/len)*MusicService.length);
            // Setting progress fires posSeekbar's change listener, which refreshes the time label
            // and checks for end of track and A-B looping every second.
            posSeekbar.setProgress(num);
            handler.postDelayed(updateThread,1000);
        }
    };

    /**
     * Queues the first refresh one second after the call. onDestroy removes any pending refresh.
     */
    public void updateProgressBar() {
        handler.postDelayed(updateThread,1000);
    }

    /**
     * Stores the system NotificationManager in a static field of MyApplication for other classes
     * to use.
     */
    public void iniNotification(){
        MyApplication.mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Divides both values by the BASS_FX rate ratio. With length 240 and ratio 2.0 the total shows
     * 02:00, and bar progress 60 shows 00:30. A ratio of 0 leaves the label as it was. It is
     * static because it reads only static views.
     */
    public static void UpdatePositionLabel()
    {
        if (BASS_FX.BASS_FX_TempoGetRateRatio(MusicService.chan)==0) {
             Log.d("test2","null");
        }
        else {
            float totalsec = (MusicService.length/BASS_FX.BASS_FX_TempoGetRateRatio(MusicService.chan));
            float posec = posSeekbar.getProgress() / BASS_FX.BASS_FX_TempoGetRateRatio(MusicService.chan);

            String s = String.format(" %02d:%02d / %02d:%02d",
                    (int) posec / 60,
                    (int) posec % 60,
                    (int) totalsec / 60,
                    (int) totalsec % 60);
            txtPos.setText(s);

        }

    }

    /**
     * One listener for every screen, so that a screen opened again neither keeps the old one
     * alive nor adds another.
     */
    private static final MyPhoneListener phoneListener = new MyPhoneListener();
    /**
     * 手机来电中断音乐播放和恢复音乐播放
     */
    private static final class MyPhoneListener extends PhoneStateListener {
        /**
         * Ringing pauses all BASS output. Returning to idle restarts it. The off-hook state
         * matches neither branch, so output stays paused during the call.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                BASS.BASS_Pause();
            }
            else if (state == TelephonyManager.CALL_STATE_IDLE)
                BASS.BASS_Start();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the one-second bar refresh and unbinds. The service was also started with
        // startService, so it stays running after the unbind.
        handler.removeCallbacks(updateThread);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runnable对象封装它所包含的对象，
     * run方法添加到handler函数队列等待执行
     */
    class RunnableParam implements Runnable
    {
        Object param;// BEWARE param is NOT a "final"!

        RunnableParam(Object _param)
        {
            param=_param;
        }

        /**
         * Does nothing by default; callers such as Error override run and read param.
         */
        public void run()
        {
        }
    }
    /**
     * 时间设定计时器开始倒数
     */
    private Handler time_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only SET_TIME messages are acted on. The visible cancel icon lets the user stop the
            // countdown.
            if (msg.what == SET_TIME) {
                cancel.setVisibility(View.VISIBLE);
                // The first tick starts one second after the time arrives, and each tick counts
                // down one second. A countdown already running is replaced.
                thread_handler.removeCallbacks(thread_time);
                thread_handler.postDelayed(thread_time, 1000);
            }
        }
    };

    /**
     * onActivityResult接收返回的定时时间并开始倒计时，或接收选中的歌曲并播放
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode, so child screens must finish with
        // SET_TIME (1) or TRANSFER_SONG (2). A cancelled result (0) matches neither, and data is
        // not touched.
        if(resultCode==SET_TIME) {
            // Seconds left before exit. If the "time" extra is absent, mtime becomes 0 and the
            // first tick exits.
            mtime = data.getIntExtra("time",0);
            Message message = new Message();
            message.what = SET_TIME;
            time_handler.sendMessage(message);
        }
        if (resultCode==TRANSFER_SONG) {
            // Replaces the whole playlist, map and index from the library screen, then starts the
            // chosen path and shows its title.
            path = data.getStringExtra("path");
            path_map = (HashMap) data.getExtras().getSerializable("path_map");
            title_list = data.getExtras().getStringArrayList("song_list");
            position = data.getIntExtra("position",0);
            onClick(play_new);
            getSupportActionBar().setTitle(title_list.get(position));

        }
    }

    /**
     * Created in onCreate and used only by the sleep countdown.
     */
    private Handler thread_handler;
    /**
     * 倒计时
     */
    Runnable thread_time = new Runnable() {
        @Override
        public void run() {
            Log.d("thread","MainActivity的倒计时 "+ Thread.currentThread().getId());
            //运行逻辑
            if(mtime==-1 || mtime==0) {
                if(mtime==0) {
                    SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                    editor.clear();
                    editor.commit();
                    MyApplication.getInstance().exit();
                }
            }
            else {
                textTime.setText(" "+mtime);
                mtime--;
            }
            // The loop re-posts on every tick, including when no timer is set, until cancel
            // removes the callback.
            thread_handler.postDelayed(thread_time, 1000);
        }
    };

    /**
     * MusicService与Activity绑定
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the service to return a MusicService.MyBinder from onBind.
            binder_service = (MusicService.MyBinder) service;//把IBinder中的Mybinder返回回来
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Order matters: views first, then restored state, the drawer, service start and bind,
     * listeners, the refresh loop, and finally BASS init and call handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initImageView();

        SharedPreferences prefs = getSharedPreferences("data", MODE_PRIVATE);
        // Restores state only when an earlier onStop saved a tempo and no exit has since cleared
        // it. The icons are taken from the live BASS state because the service may still be
        // playing.
        if(prefs.getString("tempo_text",null)!=null) {//需要数据回显
            Log.d("save","not null");
            String tempo_text=prefs.getString("tempo_text","");
            int tempo_position=prefs.getInt("tempo_position",0);
            Log.d("test2",""+tempo_position);
            tempoSeekbar.setProgress(tempo_position);
            TextView temp=(TextView)findViewById(R.id.txtTempo);
            temp.setText(tempo_text);
            posSeekbar.setMax(MusicService.length);
            if(BASS.BASS_ChannelIsActive(MusicService.chan)==BASS.BASS_ACTIVE_PLAYING)
                vPlay.setImageResource(R.drawable.pause);
            else
                vPlay.setImageResource(R.drawable.play);
            if(BASS.BASS_GetVolume()==0)
                bnVolume.setImageResource(R.drawable.volume_off);
            else {
                bnVolume.setImageResource(R.drawable.volume_on);
            }
        }
        initDrawer();
        thread_handler = new Handler();
        // Starting the service before binding keeps it alive after this screen unbinds.
        // BIND_ABOVE_CLIENT ranks the service above this activity.
        Intent startIntent = new Intent(MainActivity.this, MusicService.class);
        startService(startIntent);
        bindService(startIntent, connection, MainActivity.BIND_ABOVE_CLIENT);
        MyApplication.getInstance().addActivity(MainActivity.this);

        // These touch listeners dim the button while pressed and restore it on release. Returning
        // false lets the click still reach onClick. These buttons' alpha carries no state.
        vPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        vPlay.setImageAlpha(70);
                        break;
                    case MotionEvent.ACTION_UP:
                        vPlay.setImageAlpha(255);
                        break;
                }
                return false;
            }
        });
        bnRewind.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bnRewind.setImageAlpha(70);
                        break;
                    case MotionEvent.ACTION_UP:
                        bnRewind.setImageAlpha(255);
                        break;
                }
                return false;
            }
        });
        bnForward.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bnForward.setImageAlpha(70);
                        break;
                    case MotionEvent.ACTION_UP:
                        bnForward.setImageAlpha(255);
                        break;
                }
                return false;
            }
        });
        fast_rewind.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fast_rewind.setImageAlpha(70);
                        break;
                    case MotionEvent.ACTION_UP:
                        fast_rewind.setImageAlpha(255);
                        break;
                }
                return false;
            }
        });
        fast_forward.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fast_forward.setImageAlpha(70);
                        break;
                    case MotionEvent.ACTION_UP:
                        fast_forward.setImageAlpha(255);
                        break;
                }
                return false;
            }
        });
        tempoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempoProgress = progress;
                // Maps bar progress to BASS tempo change as progress*2 - max/2. With max 100: 0
                // gives -50 (shown 50%), 25 gives 0 (100%), and 100 gives 150 (250%).
                BASS.BASS_ChannelSetAttribute(MusicService.chan, BASS_FX.BASS_ATTRIB_TEMPO, progress * 2 - seekBar.getMax() / 2);
                s = String.format("%d%%", progress * 2 - seekBar.getMax() / 2 + 100);
                TextView tempo = (TextView) findViewById(R.id.txtTempo);
                tempo.setText(s);
                UpdatePositionLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        posSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A user drag seeks the channel only when the finger lifts. Each progress step
                // during the drag updates only the label.
                BASS.BASS_ChannelSetPosition(MusicService.chan,
                        BASS.BASS_ChannelSeconds2Bytes(MusicService.chan,seekBar.getProgress()),BASS.BASS_POS_BYTE);
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including the one-second refresh, so the tempo
                // from tempoSeekbar is reapplied to whatever channel is current.
                BASS.BASS_ChannelSetAttribute(MusicService.chan, BASS_FX.BASS_ATTRIB_TEMPO,
                        tempoSeekbar.getProgress() * 2 - tempoSeekbar.getMax() / 2);
                UpdatePositionLabel();
                // End of track is detected when the byte position equals the byte length. Shuffle
                // is checked first, then repeat one (254), then repeat all (255). At alpha 100
                // playback simply stops.
                if (BASS.BASS_ChannelGetLength(MusicService.chan,BASS.BASS_POS_BYTE)
                        ==BASS.BASS_ChannelGetPosition(MusicService.chan,BASS.BASS_POS_BYTE)) {
                    if (bnRandom.getImageAlpha() == 255) {
                        /**
                         * 随机播放，在title_list中随机生成歌曲
                         */
                        Random random = new Random();

                        // Picks any index, including the one just played.
                        int num_pos = random.nextInt(title_list.size());
                        position = num_pos;
                        String title_random = title_list.get(position);
                        String path_random = (String) path_map.get(title_random);
                        path = path_random;
                        onClick(play_new);
                        getSupportActionBar().setTitle(title_random);
                    }
                    else if (bnRepeatone.getImageAlpha() == 254) {
                        onClick(play_new);
                    }
                    else if (bnRepeatone.getImageAlpha() == 255){
                        // Repeat all advances through the list and wraps to index 0 after the last
                        // title.
                        if (position < title_list.size()-1) {
                            position++;
                            String title_next = title_list.get(position);
                            String path_next = (String) path_map.get(title_next);
                            path = path_next;
                            UpdatePositionLabel();
                            onClick(play_new);
                            getSupportActionBar().setTitle(title_next);

                        }
                        else {
                            position = 0;
                            String title_first = title_list.get(position);
                            String path_first = (String) path_map.get(title_first);
                            path = path_first;
                            onClick(play_new);
                            getSupportActionBar().setTitle(title_first);
                        }
                    }
                }
                else if (bnABrepeat.getImageAlpha() == 255 && text_ab.getText().equals("A-B")
                        && progress_B < progress) {
                    BASS.BASS_ChannelSetPosition(MusicService.chan,
                            BASS.BASS_ChannelSeconds2Bytes(MusicService.chan,progress_A),BASS.BASS_POS_BYTE);
                }
            }
        });

        // Starts the bar refresh only after the bar listener is attached, so the first tick
        // already runs the end-of-track logic.
        updateProgressBar();

        // BASS stays initialised while the service plays on, so a screen opened again finds it ready.
        if (!BASS.BASS_Init(-1,44100,0) && BASS.BASS_ErrorGetCode()!=BASS.BASS_ERROR_ALREADY)
            Error("Can't initialize device");
        else {
            //处理手机电话状态
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Registers the shared static listener only after BASS is ready, whether it was just
            // initialised or already had been.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    /**
     * Saves both the tempo label, recomputed with the same formula as the tempo listener, and the
     * raw bar progress, so onCreate can restore them.
     */
    @Override
    protected void onStop() {
        Log.d("test2","onStop");
        SharedPreferences.Editor editor=getSharedPreferences("data",MODE_PRIVATE).edit();
        editor.putString("tempo_text",String.format("%d%%", tempoSeekbar.getProgress() * 2 - tempoSeekbar.getMax() / 2 + 100));
        editor.putInt("tempo_position",tempoSeekbar.getProgress());
        editor.commit();
        super.onStop();

    }

    /**
     * Reports this screen's resume to the analytics agent.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    /**
     * Reports this screen's pause to the analytics agent.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

package com.example.administrator.speedmp3;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps every screen that registers, so that exit() can close them all, and
 * holds the player's notification that MusicService builds.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate(), so getInstance() and getContext() need the application to have been
     * created first.
     */
    private static MyApplication instance;
    public static NotificationManager mNotifyManager;
    public static Notification notification;
    public static RemoteViews contentView;
    public static NotificationCompat.Builder mBuilder;
    /**
     * Entries are never removed, so exit() calls finish() on every screen ever added.
     */
    private List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes every registered screen, then ends the process.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Ending the process also drops the static notification fields and every registered
        // screen.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

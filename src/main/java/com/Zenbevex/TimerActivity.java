/*
 * Collects a whole number from the user and hands it back to the activity that started this
 * screen. onCreate registers the activity with the application singleton, sets up the toolbar,
 * then calls init to load a banner ad and find the button and text field that the click listener
 * uses. On click, empty input shows a toast. Otherwise the text is parsed as an int and returned
 * under the "time" extra with result code SET_TIME, and the activity finishes. The toolbar menu
 * opens settings, asks the application to exit, or closes the screen on the up arrow.
 */
package com.Zenbevex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.administrator.speedmp3.MyApplication;
import com.example.administrator.speedmp3.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.settings.SettingActivity;

public class TimerActivity extends AppCompatActivity {
    private EditText editText;
    private Button button;
    private String time;
    /**
     * Used as the result code instead of RESULT_OK (-1), so a started-for-result caller receives 1
     * along with the time.
     */
    private int SET_TIME = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer);
        MyApplication.getInstance().addActivity(this);
        initToolbar();

        // Must run before the listener is attached, because button and editText stay null until
        // init assigns them.
        init();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("thread", "timer " + Thread.currentThread().getId());
                    if (editText.getText() == null || editText.getText().length() == 0) {
                        Toast.makeText(TimerActivity.this, "please type time ", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent();
                        // Text such as "abc", or digits beyond the int range, throws
                        // NumberFormatException. The catch below only prints it, so the screen
                        // stays open and no result is set.
                        int mtime = Integer.parseInt(editText.getText().toString());
                        intent.putExtra("time", mtime);
                        setResult(SET_TIME, intent);
                        // setResult is called first so the result is in place when the activity
                        // closes.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void init() {
        AdView mAdView = (AdView) findViewById(R.id.adView_timer);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Log.d("ad", "有加载timer");
        button = (Button) findViewById(R.id.OK);
        editText = (EditText) findViewById(R.id.timer_edit);
    }

    public void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_timer);
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar was called on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.sleep);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.timer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        Log.d("test", id + "");

        if (id == R.id.action_settings1) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.exit2) {
            MyApplication.getInstance().exit();
        } else if (id == android.R.id.home) {
            finish();
            // Returning true consumes the up-arrow click, so the superclass never sees it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

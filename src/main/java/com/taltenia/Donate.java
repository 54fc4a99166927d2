/*
 * Shows a donation screen with an image and an account line, and copies the account text to the
 * clipboard when that line is tapped. onCreate registers the activity with the application
 * singleton and prepares the clip data once, before any tap.
 */
package com.taltenia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.speedmp3.MyApplication;
import com.example.administrator.speedmp3.R;

public class Donate extends AppCompatActivity {
    private ImageView two_dimen_code;
    private TextView alipay_acount;
    private ClipData clipData;
    private ClipData.Item item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donate);
        MyApplication.getInstance().addActivity(this);
        two_dimen_code=(ImageView)findViewById(R.id.two_dimen_view);
        alipay_acount=(TextView)findViewById(R.id.account);
        // The clip is built from the account text as it reads at creation time, so every tap
        // copies that same value.
        clipData=ClipData.newPlainText("account",alipay_acount.getText().toString());
        item=new ClipData.Item(alipay_acount.getText().toString());
        alipay_acount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // Replaces whatever plain-text clip the clipboard held before, then a short toast
                // confirms the copy.
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Donate.this,"copy succeed",Toast.LENGTH_SHORT).show();
            }
        });
    }
}

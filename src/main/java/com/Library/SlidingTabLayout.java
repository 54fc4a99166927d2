/*
 * Lets the user pick a song from the public Music directory. onCreate walks that directory
 * depth-first through findSongs, which puts each file name ending in .mp3 or .wav, in any case,
 * into song_list and maps it to its full path in path_map. The list shows song_list, and a tap
 * returns the path, both collections and the tapped index with code 2, then finishes the screen.
 * The index therefore means the same in the caller as in this list.
 */
package com.Library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.administrator.speedmp3.MyApplication;
import com.example.administrator.speedmp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The library: lists the mp3 and wav files of the Music folder and its subfolders, and hands the
 * tapped song back to MainActivity with result code 2.
 */
public class SlidingTabLayout extends AppCompatActivity {
    private int TRANSFER_SONG = 2;
    private ArrayList<String> song_list = new ArrayList<String>();
    /**
     * Keyed by the bare file name, so two songs with the same name in different folders give two
     * list rows that both map to the path found last.
     */
    private HashMap<String, String> path_map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library);
        MyApplication.getInstance().addActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_library);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.library);

        findSongs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        ListView listView = (ListView) findViewById(R.id.song_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, song_list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("path", path_map.get(song_list.get(position)));
                intent.putExtra("path_map", path_map);
                intent.putExtra("song_list", song_list);
                intent.putExtra("position", position);
                setResult(TRANSFER_SONG, intent);
                finish();
            }
        });
    }

    private void findSongs(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory is missing or can't be read, and the list then
        // stays empty.
        if (files == null) {
            return;
        }
        // Files sort by path, so a subfolder's songs land where the subfolder sorts: Music/a.mp3,
        // Music/sub, Music/z.mp3 lists a.mp3, then sub's songs, then z.mp3.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                findSongs(file);
            } else if (name.toLowerCase().endsWith(".mp3") || name.toLowerCase().endsWith(".wav")) {
                song_list.add(name);
                path_map.put(name, file.getPath());
            }
        }
    }
}

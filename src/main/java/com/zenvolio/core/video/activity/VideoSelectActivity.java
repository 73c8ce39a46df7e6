/*
 * Lists video files in a grid and returns the tapped one through setResult.
 * ImageSelectActivity.listMedia gathers the files from the given public folders by extension. Each
 * cell shows a frame of the video through Glide and its length formatted by CommonDateUtils. A tap
 * reads the length again and converts it from milliseconds to whole seconds.
 */
package com.zenvolio.core.video.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.image.activity.ImageSelectActivity;
import com.zenvolio.core.util.CommonDateUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Picks a video among the device's (its public Movies and DCIM folders, newest first): a tap
 * answers its path as "extra_video_path" and its length in seconds as "extra_video_time".
 * Recording ("record") needs the camera, a device: this same choice of a video stands in for it.
 */
public class VideoSelectActivity extends AppBarActivity {

    /**
     * Built once in onCreate; it backs both the adapter and the click handler, so a grid position
     * indexes the same file in each.
     */
    private List<File> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_select);
        setAppBarTitle("选择视频");
        videos = ImageSelectActivity.listMedia(new String[]{Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DCIM}, ".mp4", ".3gp", ".mkv", ".webm");
        GridView grid = (GridView) findViewById(R.id.media);
        grid.setAdapter(new ArrayAdapter<File>(this, R.layout.item_media_select, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one, and inflates a new cell only
                // otherwise.
                View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_media_select, parent, false);
                // Glide is given the File itself. On the next line the length is read
                // synchronously for each bound cell, on the main thread.
                Glide.with(VideoSelectActivity.this).load(getItem(position)).into((ImageView) view.findViewById(R.id.media_image));
                ((TextView) view.findViewById(R.id.media_label)).setText(CommonDateUtils.formatMediaTime(duration(getItem(position))));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Integer division truncates: a video of 65,432 ms is answered as 65 seconds.
                setResult(RESULT_OK, new Intent().putExtra("extra_video_path", videos.get(position).getPath())
                        .putExtra("extra_video_time", (int) (duration(videos.get(position)) / 1000)));
                finish();
            }
        });
    }

    /**
     * @return the video's length in milliseconds, 0 when it can't be read
     */
    private static long duration(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Released before parsing, so a parse failure below doesn't leave the retriever open.
            retriever.release();
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException | IOException e) {
            return 0;
        }
    }
}

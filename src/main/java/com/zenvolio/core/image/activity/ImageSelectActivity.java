/*
 * Scans the public Pictures and DCIM folders for image files and shows them newest first in a
 * grid, loaded with Glide. The user ticks up to maxImages of them. On 确定 the ticked files are
 * taken in grid order, not tap order; each is optionally cut to a centred aspect, and the paths
 * are answered with RESULT_OK. maxImages defaults to 1, which puts the grid in single-choice mode
 * and answers a single String instead of an array.
 */
package com.zenvolio.core.image.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.ImageBmUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks images among the device's (its public Pictures and DCIM folders, newest first): up to
 * "maxImages" are ticked, and 确定 answers them as "extra_multiple_images_path" (String[]), or the
 * one as "extra_single_image_path" when maxImages is 1. With "aspectX" and "aspectY" each picked
 * image is cut to that aspect about its centre into a new file, whose path is answered.
 */
public class ImageSelectActivity extends AppBarActivity {

    /**
     * Fixed in onCreate. Grid positions index into this list, which is how ticks map back to
     * files.
     */
    private List<File> images;
    private GridView grid;
    private int maxImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_select);
        setAppBarTitle("选择图片");
        setAppBarRightText("确定");
        maxImages = getIntent().getIntExtra("maxImages", 1);
        images = listMedia(new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}, ".jpg", ".jpeg", ".png", ".gif", ".webp");
        grid = (GridView) findViewById(R.id.media);
        grid.setChoiceMode(maxImages == 1 ? GridView.CHOICE_MODE_SINGLE : GridView.CHOICE_MODE_MULTIPLE);
        grid.setAdapter(new ArrayAdapter<File>(this, R.layout.item_media_select, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one, and Glide loads the file at
                // this position into it.
                View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_media_select, parent, false);
                Glide.with(ImageSelectActivity.this).load(getItem(position)).into((ImageView) view.findViewById(R.id.media_image));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this runs, the tap has already toggled the item, so a count above
                // the limit means this tap went one too far and it is unticked again. With
                // maxImages 3 and three already ticked, a fourth tap leaves three ticked and shows
                // the toast.
                if (grid.getCheckedItemCount() > maxImages) {
                    grid.setItemChecked(position, false);
                    BaseUtils.showToast(ImageSelectActivity.this, "最多选择" + maxImages + "张图片");
                }
            }
        });
    }

    @Override
    public void onAppBarRightClick() {
        int aspectX = getIntent().getIntExtra("aspectX", 0);
        int aspectY = getIntent().getIntExtra("aspectY", 0);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            // Both aspect extras must be positive to crop; otherwise the file's own path is
            // answered. Cropping runs here, on the main thread, once per ticked file.
            if (grid.isItemChecked(i))
                paths.add(aspectX > 0 && aspectY > 0 ? crop(images.get(i).getPath(), aspectX, aspectY) : images.get(i).getPath());
        }
        // With nothing ticked, the press does nothing and the screen stays open.
        if (paths.isEmpty())
            return;
        if (maxImages == 1)
            setResult(RESULT_OK, new Intent().putExtra("extra_single_image_path", paths.get(0)));
        else
            setResult(RESULT_OK, new Intent().putExtra("extra_multiple_images_path", paths.toArray(new String[0])));
        finish();
    }

    private static String crop(String path, int aspectX, int aspectY) {
        Bitmap image = BitmapFactory.decodeFile(path);
        // Takes the widest band of the wanted aspect that fits, using integer division. For a
        // 3000x4000 image and 16:9, width is min(3000, 4000*16/9 = 7111) = 3000 and height is
        // 3000*9/16 = 1687. The band then starts at y = (4000-1687)/2 = 1156.
        int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        Bitmap cut = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        // The file is named from the current time in milliseconds, and the path saveBitmap returns
        // is what gets answered.
        return ImageBmUtils.saveBitmap("crop_" + System.currentTimeMillis(), cut);
    }

    /**
     * @return the files in the device's public folders (and the folders within) whose names end in
     * one of the extensions, newest first
     */
    public static List<File> listMedia(String[] folders, String... extensions) {
        List<File> found = new ArrayList<>();
        for (String folder : folders)
            collect(Environment.getExternalStoragePublicDirectory(folder), extensions, found);
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Larger lastModified sorts first, so the newest file leads.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return found;
    }

    private static void collect(File folder, String[] extensions, List<File> found) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder, which this loop treats as
        // empty.
        for (int i = 0; files != null && i < files.length; i++) {
            // Lower-cased so extensions match in any case; IMG.JPG, for example, matches .jpg.
            String name = files[i].getName().toLowerCase();
            // Hidden entries are skipped, folders included, so nothing inside a dot-folder is
            // listed.
            if (name.startsWith("."))
                continue;
            // Subfolders are searched depth first. The folder itself then fails isFile below and
            // is not added.
            if (files[i].isDirectory())
                collect(files[i], extensions, found);
            for (String extension : extensions) {
                if (files[i].isFile() && name.endsWith(extension))
                    found.add(files[i]);
            }
        }
    }
}

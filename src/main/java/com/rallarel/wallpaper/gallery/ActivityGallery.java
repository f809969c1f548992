/*
 * Shows one category from intent extras: f1 is the title, f3 a background image path and f4 the
 * list of wallpaper names. Each name becomes a preview URL under the server's previews folder and
 * is shown in a three-column grid. A tap starts ActivityOpenLoading with extra l1.
 */
package com.rallarel.wallpaper.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallarel.wallpaper.open.ActivityOpenLoading;

import app.data.StorageUtils;
import app.gallery.PreviewAdapter;
import app.gallery.WallpaperItemFragment;

import java.util.ArrayList;
import java.util.List;

import rallarel.wallpaper.anime.girl.R;

/**
 * A category: its title over its background (extras f1 and f3) and a grid of its wallpapers'
 * previews (f4). A tap opens the open flow with the names from the tapped one on.
 */
public class ActivityGallery extends AppCompatActivity {
    /** How many pager videos have started playing. */
    public static int playCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ((TextView) findViewById(R.id.activity_gallery_tv_title)).setText(getIntent().getStringExtra("f1"));
        WallpaperItemFragment.loadImageWithCache(this, getIntent().getStringExtra("f3"), findViewById(R.id.activity_gallery_background));

        List<String> names = getIntent().getStringArrayListExtra("f4");
        List<String> previews = new ArrayList<>();
        // For example, name x becomes previews/x.webp under the server path.
        for (String name : names) previews.add(StorageUtils.getPreviewPath(this) + name + ".webp");
        RecyclerView grid = findViewById(R.id.activity_gallery_rv);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new PreviewAdapter(previews, position -> {
            Intent intent = new Intent(this, ActivityOpenLoading.class);
            // Passes the tapped name and every name after it, so position 2 of [a, b, c, d] sends
            // [c, d]. The copy is needed because subList returns a view, not an ArrayList.
            intent.putExtra("l1", new ArrayList<>(names.subList(position, names.size())));
            startActivity(intent);
        }));
    }
}

/*
 * Lists the saved wallpapers from SavedWallpapers.load in a three-column grid. Downloaded names
 * use their server preview, while the bundled entry uses its own resource URI. A tap sends the
 * chosen video to ActivityWallpaper, either as a file under the videos folder or as the bundled
 * URI, with the preview as both still and background.
 */
package com.rallarel.wallpaper.saved;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallarel.wallpaper.livewallpaper.ActivityWallpaper;

import app.data.StorageUtils;
import app.gallery.PreviewAdapter;
import app.wallpaper.SavedWallpapers;

import java.util.ArrayList;
import java.util.List;

import rallarel.wallpaper.anime.girl.R;

/** The saved wallpapers in a grid; a tap opens the wallpaper screen for one. */
public class ActivitySaved extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ((TextView) findViewById(R.id.activity_gallery_tv_title)).setText("Saved wallpapers");

        List<String> saved = SavedWallpapers.load(this);
        List<String> previews = new ArrayList<>();
        // The bundled wallpaper is a video resource: its first frame is its preview.
        for (String name : saved) previews.add(name.equals(SavedWallpapers.BUNDLED) ? name : StorageUtils.getPreviewPath(this) + name + ".webp");
        RecyclerView grid = findViewById(R.id.activity_gallery_rv);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new PreviewAdapter(previews, position -> {
            // Positions line up with saved because previews was built from it in the same order.
            String name = saved.get(position);
            Intent intent = new Intent(this, ActivityWallpaper.class);
            // Downloaded names play from their local copy under getVideoPath: for example, name x
            // plays videos/x.mp4 in the app's files folder.
            intent.putExtra("u1", name.equals(SavedWallpapers.BUNDLED) ? name : SavedWallpapers.getVideoPath(this, name + ".mp4"));
            intent.putExtra("u2", previews.get(position));
            intent.putExtra("u3", previews.get(position));
            startActivity(intent);
        }));
    }
}

/*
 * One pager page for a wallpaper group: a background image under a looping video preview, plus
 * quote and count texts. newInstance packs the group into arguments that onCreate reads back. Mode
 * 0 means saved wallpapers; other modes are online groups whose previews are preloaded on resume
 * and whose clicks need the network. The video player is created in onResume and released in
 * onPause, and LoopingVideoPlayer hides the background while the video plays and shows it again on
 * release. A click opens the saved list, the bundled wallpaper or the gallery, depending on mode
 * and count.
 */
package app.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.ui.PlayerView;

import com.rallarel.wallpaper.gallery.ActivityGallery;
import com.rallarel.wallpaper.livewallpaper.ActivityWallpaper;
import com.rallarel.wallpaper.saved.ActivitySaved;

import app.image.ImageCache;
import app.image.ImageLoader;

import app.data.StorageUtils;
import app.data.WallpaperItem;

import app.video.VideoPlayerHelper;

import app.wallpaper.SavedWallpapers;
import app.wallpaper.WallpaperUtils;

import java.util.ArrayList;
import java.util.List;

import rallarel.wallpaper.anime.girl.R;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class WallpaperItemFragment extends Fragment implements View.OnClickListener {
    private PlayerView playerView;
    private ImageView backgroundView;
    private TextView quoteView, countView;
    /**
     * 0 selects the saved wallpapers; any other value an online group.
     */
    private int mode;
    /**
     * currentUrl holds the full path last passed to an image load and is sent to the gallery on
     * click.
     */
    private String title, quote, wallpaperFile, currentUrl;
    private List<String> wallpapers;
    private final int maxItems = 10;
    /**
     * Null while the fragment is paused.
     */
    private LoopingVideoPlayer videoHelper;

    private void cacheWallpapers() {
        // cache truoc toi da maxItems hinh
        if (wallpapers != null && wallpapers.size() >= 1) {
            String wallpaper;
            // Preview paths are the preview folder, the name and ".webp"; with 25 names only the
            // first 10 are preloaded, and an empty list preloads nothing.
            for (int i = 0; i < Math.min(maxItems, wallpapers.size()); i++) {
                wallpaper = StorageUtils.getPreviewPath(getContext()) + wallpapers.get(i) + ".webp";
                ImageCache.preload(getContext(), wallpaper);
            }
        }
    }

    private void loadBackground() {
        // BUNDLED is a marker value; anything else is a file name in the wallpaper folder with
        // ".jpg" added.
        if (wallpaperFile.equals(SavedWallpapers.BUNDLED)) {
            loadResourceImage(getContext(), SavedWallpapers.BUNDLED, backgroundView);
        } else {
            loadImage(getContext(), StorageUtils.getWallpaperPath(getContext()) + wallpaperFile + ".jpg", backgroundView);
        }
    }

    private void bindViews(View view) {
        playerView = view.findViewById(R.id.activity_main_item_video);
        // Taps on the video surface and on the background both go to onClick.
        playerView.getVideoSurfaceView().setOnClickListener(this);
        backgroundView = view.findViewById(R.id.activity_main_item_background);
        backgroundView.setOnClickListener(this);
        quoteView = view.findViewById(R.id.activity_main_item_tv_quote);
        quoteView.setText(quote);
        countView = view.findViewById(R.id.activity_main_item_tv_count);
        // Singular text only for exactly one item.
        countView.setText(wallpapers.size() == 1 ? "1 wallpaper" : wallpapers.size() + " wallpapers");
    }

    public static WallpaperItemFragment newInstance(int mode, WallpaperItem wallpaper) {
        WallpaperItemFragment fragment = new WallpaperItemFragment();
        Bundle args = new Bundle();
        args.putInt("f0", mode);
        args.putString("f1", wallpaper.title);
        args.putString("f2", wallpaper.quote);
        args.putString("f3", wallpaper.fileName);
        // Copied into an ArrayList so the list is serializable and can be read back with
        // getStringArrayList.
        args.putSerializable("f4", new ArrayList<>(wallpaper.images));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments; without them every field stays null.
        if (getArguments() != null) {
            mode = getArguments().getInt("f0");
            title = getArguments().getString("f1");
            quote = getArguments().getString("f2");
            wallpaperFile = getArguments().getString("f3");
            wallpapers = getArguments().getStringArrayList("f4");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadBackground();
    }

    private void releasePlayer() {
        if (videoHelper != null) {
            videoHelper.release();
        }
        videoHelper = null;
    }

    private void startVideo() {
        // A fresh player per resume, because onPause releases the previous one.
        videoHelper = new LoopingVideoPlayer(getContext(), playerView);
        if (wallpaperFile.equals(SavedWallpapers.BUNDLED)) {
            videoHelper.play(SavedWallpapers.BUNDLED, true);
        } else {
            videoHelper.play(StorageUtils.getWallpaperPath(getContext()) + wallpaperFile + ".mp4", true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Online groups preload previews on each resume.
        if (mode != 0) {
            cacheWallpapers();
        }
        startVideo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the views are bound, so countView exists here.
        if (mode == 0) {
            // update so luong hinh nen trong mode 0 (saved)
            List<String> saved = SavedWallpapers.load(getContext());
            // Only sizes are compared; a same-size list with other names is not reloaded.
            if (wallpapers.size() != saved.size()) {
                wallpapers = saved;
                countView.setText(wallpapers.size() == 1 ? "1 wallpaper" : wallpapers.size() + " wallpapers");
            }
        }
    }

    private class LoopingVideoPlayer extends VideoPlayerHelper {
        LoopingVideoPlayer(Context c, PlayerView p) {
            super(c, p);
        }

        @Override
        public void release() {
            // The background is shown again first, so the page is not left blank once the video
            // stops.
            backgroundView.setVisibility(View.VISIBLE);
            super.release();
        }

        @Override
        public void onStarted() {
            backgroundView.setVisibility(View.GONE);
            // Shared static counter, raised on each video start on any page.
            ActivityGallery.playCount++;
            super.onStarted();
        }
    }

    private void loadResourceImage(Context context, String path, ImageView view) {
        currentUrl = path;
        // frame(0L) takes the first frame when the path is a video; the memory cache is skipped.
        ImageLoader.with(context).load(path).transition(DrawableTransitionOptions.withCrossFade(500)).skipMemoryCache(true).apply(new RequestOptions().frame(0L)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(view);
    }

    private void loadImage(Context context, String path, ImageView view) {
        currentUrl = path;
        loadImageWithCache(context, path, view);
    }

    public static void loadImageWithCache(Context context, String path, ImageView view) {
        // A cached copy is loaded directly; otherwise the original is loaded and its bitmap saved
        // to ImageCache on first success.
        if (ImageCache.contains(context, path)) {
            String cachedPath = ImageCache.getCachedPath(context, path);
            ImageLoader
                    .with(context)
                    .load(cachedPath)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .skipMemoryCache(true)
                    .apply(new RequestOptions().frame(0L))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(view);
        } else {
            ImageLoader
                    .with(context)
                    .load(path)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(new RequestOptions().frame(0L))
                    .skipMemoryCache(true)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource source, boolean first) {
                            // Bundled paths are never saved to the cache.
                            if (!(path.contains(SavedWallpapers.BUNDLED))) {
                                if (drawable instanceof BitmapDrawable) {
                                    ImageCache.save(context, path, ((BitmapDrawable) drawable).getBitmap());
                                }
                            }
                            // Returning false lets Glide still put the drawable into the view.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean first) { return false; }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(view);
        }
    }

    @Override
    public void onClick(View view) {
        // Online groups need the network; saved wallpapers open offline too.
        if (mode != 0 && !WallpaperUtils.isOnline(getContext())) {
            WallpaperUtils.showUnavailable(getContext());
        } else {
            if (mode == 0) {
                // With more than one saved wallpaper the saved list opens; otherwise the bundled
                // wallpaper opens directly, with the same value in all three extras.
                if (wallpapers.size() > 1) {
                    Intent intent = new Intent(getActivity(), ActivitySaved.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ActivityWallpaper.class);
                    intent.putExtra("u1", SavedWallpapers.BUNDLED);
                    intent.putExtra("u2", SavedWallpapers.BUNDLED);
                    intent.putExtra("u3", SavedWallpapers.BUNDLED);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getActivity(), ActivityGallery.class);
                intent.putExtra("f1", title);
                intent.putExtra("f2", quote);
                // The full path of the shown background is sent, not the bare file name.
                intent.putExtra("f3", currentUrl);
                intent.putExtra("f4", new ArrayList<>(wallpapers));
                startActivity(intent);
            }
        }
    }
}

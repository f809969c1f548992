package com.rallarel.wallpaper.main;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;
import androidx.viewpager2.widget.ViewPager2;

import app.gallery.CenterItemSpacing;
import gallery.GalleryAdapter;
import app.gallery.PagerTransforms;
import app.wallpaper.SharedPrefs;

import app.image.ImageCache;
import app.image.ImageLoader;

import app.data.StorageUtils;
import app.data.WallpaperItem;
import data.WallpaperRepository;

import util.MoreMenu;
import util.PerformanceTier;
import app.wallpaper.SavedWallpapers;
import app.wallpaper.WallpaperUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.GlideException;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rallarel.wallpaper.anime.girl.R;

/**
 * ActivityMain displays the wallpaper gallery with a background that is
 * blurred from the selected wallpaper and window bars tinted with its color.
 */
public class ActivityMain extends AppCompatActivity {

    /** List of all available wallpapers */
    private List<WallpaperItem> wallpapers;

    /** Track currently selected page in ViewPager */
    private int currentPage = -1;

    /** Animator for color transition on page change */
    private ValueAnimator colorAnimator;

    /** Color extracted from the current background image palette */
    public static int dominantColor = -1;

    private ImageView moreButton;

    /**
     * Initialize the more menu button.
     * Clicking this shows the MoreMenu.
     */
    private void initMoreButton() {
        moreButton = findViewById(R.id.activity_main_iv_more);
        moreButton.setOnClickListener(this::onMoreClicked);
    }

    /**
     * Handle click on the "More" button by showing the MoreMenu.
     */
    private void onMoreClicked(View view) {
        MoreMenu moreMenu = new MoreMenu(this);
        moreMenu.show();
    }

    /**
     * Sets up the ViewPager2 with wallpaper adapter and listeners.
     * Handles page changes: title update, background image and
     * color transition of the window bars.
     */
    private void setupPager() {

        // Prepare wallpaper list
        wallpapers = new ArrayList<>();
        // The default wallpaper always goes in first, so the list is never empty. A size of 1
        // means nothing else has loaded; the preference listener and the connectivity receiver
        // both rely on that count.
        wallpapers.add(WallpaperRepository.getDefaultWallpaper(this));

        List<WallpaperItem> loaded = WallpaperRepository.loadWallpapers(this);
        // A null or empty result leaves only the default entry in the list.
        if (loaded != null && loaded.size() > 0) {
            wallpapers.addAll(loaded);
        }

        // Pager and transformations
        ViewPager2 viewPager2 = findViewById(R.id.activity_main_vp2);
        viewPager2.setPageTransformer(PagerTransforms.createPageTransformer(this));
        viewPager2.addItemDecoration(new CenterItemSpacing(this));
        // Keeps one page on each side of the current one laid out.
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.setAdapter(new GalleryAdapter(this, wallpapers));

        // References to UI elements
        final View menuColorView = findViewById(R.id.activity_main_menu_color);
        final TextView titleView = findViewById(R.id.activity_main_tv_title);
        final ImageView backgroundView = findViewById(R.id.activity_main_background);

        // Register page change callback
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Ignore if page did not actually change
                if (currentPage == position) return;
                // currentPage starts at -1, so the first callback for page 0 passes the check
                // above. It is recorded before any loading, so a repeated callback for the same
                // page is ignored even when this one returns early below.
                currentPage = position;

                // Show quote for the selected wallpaper
                PagerTransforms.showQuote(titleView, wallpapers.get(position).quote);

                // Reset colors for new page
                menuColorView.setBackgroundColor(Color.TRANSPARENT);
                // The bars and the menu strip reset before the new image arrives. Any running
                // animator is then cancelled, so its update listener cannot paint the previous
                // page's color over these.
                getWindow().setStatusBarColor(Color.BLACK);
                getWindow().setNavigationBarColor(Color.BLACK);

                if (colorAnimator != null) {
                    colorAnimator.cancel();
                }

                // Determine the image URI or file path to load
                String bitmapPath;

                // The entry whose name holds this resource URI is loaded straight from app
                // resources, and the cache check is skipped for it.
                if (wallpapers.get(position).fileName.contains(SavedWallpapers.BUNDLED)) {
                    // Default wallpaper stored in app resources
                    bitmapPath = SavedWallpapers.BUNDLED;
                } else {
                    // Check if local cached file exists
                    String localPath = StorageUtils.getThumbDirectory(ActivityMain.this) + wallpapers.get(position).fileName + ".jpg";
                    // With no cached file the callback stops here: the bars stay black and the
                    // background is not reloaded for this page.
                    if (!ImageCache.contains(ActivityMain.this, localPath)) {
                        return;
                    } else {
                        bitmapPath = ImageCache.getCachedPath(ActivityMain.this, wallpapers.get(position).fileName + ".jpg");
                    }
                }

                // Load the wallpaper image and extract its color
                ImageLoader.with(getApplicationContext())
                        .load(bitmapPath)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(new RequestOptions().frame(0L))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transform(new BlurTransformation(50, 10))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource != null && resource instanceof BitmapDrawable) {
                                    // Extract the color from the bitmap palette
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                                    dominantColor = Palette.from(bitmap).maximumColorCount(256).generate().getDominantColor(Color.BLACK);
                                    dominantColor = ColorUtils.blendARGB(dominantColor, Color.BLACK, 0.2f);

                                    // Animate color change between black and extracted color
                                    colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.BLACK, dominantColor);
                                    // The color fades from black to the extracted color over 300
                                    // ms.
                                    colorAnimator.setDuration(300);
                                    // Every frame applies the same interpolated value to both bars
                                    // and the menu strip, so all three stay in step.
                                    colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            getWindow().setStatusBarColor((Integer) animation.getAnimatedValue());
                                            getWindow().setNavigationBarColor((Integer) animation.getAnimatedValue());
                                            menuColorView.setBackgroundColor((Integer) animation.getAnimatedValue());
                                        }
                                    });
                                    colorAnimator.start();
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                        })
                        .into(backgroundView);
            }
        });
    }

    /**
     * Called when the activity is created.
     * Initializes the more button and the ViewPager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initMoreButton();
        setupPager();
    }

    /**
     * Registered to listen for changes in SharedPreferences.
     * Recreates the activity when key "j31" changes while only the default wallpaper is loaded.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // This acts only while the list holds just the default entry. recreate() runs onCreate
            // and setupPager again, which rebuilds the list from the repository. Once more
            // wallpapers are shown, a change to this key does not reload the screen.
            if ("j31".equals(key)) {
                if (wallpapers.size() <= 1) {
                    recreate();  // Restart activity to reload wallpapers
                }
            }
        }
    };

    /**
     * Called when the activity goes into background.
     * Unregisters preference listener and broadcast receiver.
     */
    @Override
    protected void onPause() {
        try {
            // The listener and the receiver are registered in onResume and removed here, so they
            // act only while the activity is in the foreground. The catches let onPause carry on
            // if either one was not registered.
            SharedPrefs.getPreferences(this).unregisterOnSharedPreferenceChangeListener(prefsListener);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Called when the activity resumes.
     * Registers preference change listener and connectivity receiver,
     * prompts when the repository is not configured and sets the animation frame delay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPrefs.getPreferences(this).registerOnSharedPreferenceChangeListener(prefsListener);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (!WallpaperRepository.isConfigured(this)) {
            WallpaperUtils.promptConnect(this);
        }

        // setFrameDelay is a process-wide setting for every ValueAnimator, not just this screen's.
        // 34 ms gives about 29 frames per second, 50 ms gives 20 and 100 ms gives 10. Any other
        // tier leaves the current delay unchanged.
        switch (PerformanceTier.current(this)) {
            case NEW:
                ValueAnimator.setFrameDelay(34); // Smooth on new devices
                break;
            case NORMAL:
                ValueAnimator.setFrameDelay(50); // Medium
                break;
            case OLD:
                ValueAnimator.setFrameDelay(100); // Reduced FPS for older devices
                break;
        }
    }

    /**
     * BroadcastReceiver listens for network connectivity changes.
     * If only the default wallpaper is loaded and the device is online, it starts the scan task.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A size above 1 means wallpapers beyond the default are already loaded, so no scan
            // starts. The scan runs only when the device is online.
            if (wallpapers.size() > 1)
                return;

            if (WallpaperUtils.isOnline(context)) {
                // Every online connectivity broadcast that arrives while the list still has one
                // entry starts a new ScanTask.
                new StorageUtils.ScanTask(ActivityMain.this).execute();
            }
        }
    };

}

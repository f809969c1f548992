package com.rallarel.wallpaper.open;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import ads.AdController;
import app.ads.OpenAdLauncher;
import app.gallery.CenterItemSpacing;
import app.gallery.PagerTransforms;
import wallpaper.CoinWallet;

import app.image.ImageLoader;

import app.data.StorageUtils;

import util.AdHelper;
import app.wallpaper.SavedWallpapers;

import java.util.List;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import pager.OpenPagerAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rallarel.wallpaper.anime.girl.R;

/**
 * ActivityOpen displays the selected wallpapers in a paged view
 * and manages the button state: loading, unlocking and setting the wallpaper.
 */
public class ActivityOpen extends AppCompatActivity implements AdHelper.Listener {

    /** ViewPager2 to swipe through wallpapers */
    private ViewPager2 pager;

    /** Image view to show background based on current page */
    private ImageView background;

    /** Tracks the current wallpaper index in the ViewPager */
    private int currentIndex = 0;

    /** Holds the list of all wallpaper names to be displayed */
    private List<String> wallpaperNames;

    /** Bundle keys for fragment results */
    public static String requestKey = "ac_rk";
    /**
     * These keys are used on fragment results. registerResultListener listens on requestKey and
     * reads the position and the state under these two keys.
     */
    public static String positionKey = "ac_kp";
    public static String stateKey = "ac_ke";

    /**
     * Enum to track the current state of the selected wallpaper.
     * - LOADING_WALLPAPER: wallpaper not yet ready for use
     * - GOT_WALLPAPER: wallpaper can be unlocked
     * - SET_WALLPAPER: wallpaper ready to apply
     */
    public enum WallpaperState {
        LOADING_WALLPAPER,
        GOT_WALLPAPER,
        SET_WALLPAPER
    }

    private AdHelper adHelper;

    /** Stores current state for the selected wallpaper */
    private WallpaperState state;

    /** UI button for setting wallpaper and reflecting current state */
    private RelativeLayout setWallpaperButton;
    private TextView buttonLabel, iconText, costText;

    /** Helper that shows the reward ad when no coins are left */
    private AdController unlockHelper;

    /** Helper created in SET_WALLPAPER state with the wallpaper's .mp4 path */
    private OpenAdLauncher adLauncher;

    /**
     * Initializes UI components and sets listeners for wallpaper interaction.
     * Handles state-based click behavior (loading, unlocking, or opening the helper).
     */
    private void initViews() {
        background = findViewById(R.id.activity_open_background);

        setWallpaperButton = findViewById(R.id.activity_open_setwallpaper);
        buttonLabel = findViewById(R.id.activity_open_setwallpaper_tv);
        iconText = findViewById(R.id.activity_open_setwallpaper_tv1);
        costText = findViewById(R.id.activity_open_setwallpaper_tv2);

        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skip action if wallpaper is still loading
                if(state == null) return;
                // Clicks do nothing until a fragment result has set the state, and they also do
                // nothing while it is loading.
                if (state == WallpaperState.LOADING_WALLPAPER) return;
                if (state == WallpaperState.GOT_WALLPAPER) {

                    // Check if the user has enough coins to unlock
                    if (CoinWallet.getCoins(getApplicationContext()) < 1) {
                        // With fewer than one coin, the reward ad is shown instead and no result
                        // is sent.
                        unlockHelper.showRewardAd();
                        return;
                    }

                    // Send the current position as a fragment result
                    setWallpaperButton.setEnabled(false);
                    // The button is disabled just above, so a second click cannot send another
                    // result. It is enabled again only when showWallpaperReady or showSetWallpaper
                    // runs for the current index.
                    Bundle result = new Bundle();
                    result.putInt(ResultKeys.POSITION_KEY, currentIndex);
                    getSupportFragmentManager().setFragmentResult(ResultKeys.REQUEST_KEY, result);
                } else if (state == WallpaperState.SET_WALLPAPER) {

                    // Open the prepared helper, if any
                    if (adLauncher != null) adLauncher.open();
                }
            }
        });

        // Setup unlock ad helper
        unlockHelper = new AdController(this, findViewById(R.id.activity_open_key), false);
    }

    /**
     * Animates the transition between wallpaper states on the set button.
     */
    private void animateStateChange(WallpaperState newState) {
        // The state changes at once. The button stays invisible until the 200 ms fade-in ends, and
        // an invisible view does not take clicks.
        state = newState;
        setWallpaperButton.setVisibility(View.INVISIBLE);

        AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(200);
        a.setStartTime(10);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                setWallpaperButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        setWallpaperButton.startAnimation(a);
    }

    /**
     * Loads the current wallpaper thumbnail as the background image
     */
    private void loadBackground() {
        // Thumbnails are .webp files in the thumb directory, named after the list entry. The
        // page-change callback builds the same path.
        String path = StorageUtils.getThumbDirectory(this) + wallpaperNames.get(currentIndex) + ".webp";

        ImageLoader.with(this)
                .load(path)
                .transform(new BlurTransformation(50, 10))
                .into(background);
    }

    /**
     * Configures the ViewPager2 and listens for page changes to update the background.
     */
    private void setupPager() {
        pager = findViewById(R.id.activity_open_vp2);
        pager.setPageTransformer(PagerTransforms.createPageTransformer(this));
        pager.addItemDecoration(new CenterItemSpacing(this));
        // Two pages on each side of the current one stay laid out.
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(currentIndex);
        pager.setAdapter(new OpenPagerAdapter(this, wallpaperNames));

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // currentIndex starts at 0, so a callback for page 0 is skipped. loadBackground in
                // onCreate already shows that page.
                if (currentIndex == position) return;
                currentIndex = position;

                String path = StorageUtils.getThumbDirectory(ActivityOpen.this) + wallpaperNames.get(currentIndex) + ".webp";
                ImageLoader.with(ActivityOpen.this)
                        .load(path)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .apply(new RequestOptions().frame(0L))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(new BlurTransformation(50, 10))
                        .into(background);
            }
        });
    }

    /**
     * Called when the activity is created.
     * Initializes views, ViewPager, AdHelper, and result listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        // Without a non-empty "l1" list, the activity finishes before the ad helper, the layout or
        // any listener is set up.
        if (b == null || !b.containsKey("l1")) {
            finish();
            return;
        }

        wallpaperNames = b.getStringArrayList("l1");
        if (wallpaperNames == null || wallpaperNames.size() <= 0) {
            finish();
            return;
        }

        adHelper = new AdHelper(this, "OpenAfter", this);
        adHelper.start();

        setContentView(R.layout.activity_open);
        initViews();
        loadBackground();
        setupPager();
        registerResultListener();
    }

    private boolean adShowing;

    @Override
    public void onAdDisplayed() {
        // The flag is set before the lifecycle checks, so it stays true even when show() is
        // skipped. onUserLeaveHint reads it.
        adShowing = true;

        if (isFinishing()) return;
        // The ad is shown only while the activity is at least STARTED.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;

        adHelper.show();
    }

    @Override
    public void onAdDismissed() {
        adShowing = false;
    }

    /**
     * Called when the activity is destroyed.
     * Cleans up ad helper and task affinity.
     */
    @Override
    protected void onDestroy() {
        // Null when onCreate finished early for want of names.
        if (unlockHelper != null) unlockHelper.destroy();
        super.onDestroy();
        // This also finishes the activities below this one in the task that share its affinity,
        // unless a rotation is recreating this screen.
        if (!isChangingConfigurations()) finishAffinity();
    }

    /**
     * Called when the user presses the back key.
     * Moves the task to the back and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // Override to avoid default back
        moveTaskToBack(true);
        finish();
    }

    /**
     * Listens for fragment results carrying a position and a WallpaperState.
     * Updates button state based on the result.
     */
    public void registerResultListener() {
        getSupportFragmentManager().setFragmentResultListener(requestKey, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                // A result missing either key is dropped.
                if (!result.containsKey(ActivityOpen.positionKey)
                        || !result.containsKey(ActivityOpen.stateKey)) return;

                int index = result.getInt(ActivityOpen.positionKey);
                WallpaperState state = (WallpaperState) result.getSerializable(ActivityOpen.stateKey);

                switch (state) {
                    case LOADING_WALLPAPER -> showLoading(index);
                    case GOT_WALLPAPER -> showWallpaperReady(index);
                    case SET_WALLPAPER -> showSetWallpaper(index);
                }
            }
        });
    }

    /**
     * Sets button to "Unlock" state.
     * Called when wallpaper is available but locked.
     */
    public void showWallpaperReady(int wallpaperIndex) {
        // A result for a page other than the one on screen is ignored, so a late result for a page
        // the user swiped away from does not change the button.
        if (currentIndex != wallpaperIndex) return;
        // The fade runs only on an actual state change. The text and the enabled flag are applied
        // on every call.
        if (state == null || state != WallpaperState.GOT_WALLPAPER) {
            animateStateChange(WallpaperState.GOT_WALLPAPER);
        }

        setWallpaperButton.setEnabled(true);
        // The cost of one shown here matches the coin check in the click handler.
        buttonLabel.setText("Unlock");
        iconText.setText("\ud83d\udd13");
        costText.setText("(-1\ud83d\udd11)");
    }

    /**
     * Sets button to "Loading..." state and disables clicks.
     * Called when wallpaper is not yet ready.
     */
    public void showLoading(int wallpaperIndex) {
        if (currentIndex != wallpaperIndex) return;
        if (state == null || state != WallpaperState.LOADING_WALLPAPER) {
            animateStateChange(WallpaperState.LOADING_WALLPAPER);
        }

        // While the state is loading, the button is disabled, and clicks are ignored in the
        // handler as well.
        setWallpaperButton.setEnabled(false);
        iconText.setText("");
        costText.setText("");
        buttonLabel.setText("Loading...");
    }

    /**
     * Final state where wallpaper can actually be set.
     * Prepares the helper with the wallpaper's video path.
     */
    public void showSetWallpaper(int wallpaperIndex) {
        if (currentIndex != wallpaperIndex) return;
        if (state == null || state != WallpaperState.SET_WALLPAPER) {
            animateStateChange(WallpaperState.SET_WALLPAPER);
        }

        setWallpaperButton.setEnabled(true);

        iconText.setText("");
        costText.setText("");
        buttonLabel.setText("Set Wallpaper");

        // Create the helper for this wallpaper
        adLauncher = new OpenAdLauncher(this, true);

        // Construct video file path for the selected wallpaper
        String video = SavedWallpapers.getVideoPath(this, wallpaperNames.get(wallpaperIndex) + ".mp4");
        // A new helper replaces any earlier one each time this state is shown. The video uses the
        // same name as the thumbnail, with .mp4.
        adLauncher.setVideoPath(video);
    }

    /**
     * Resumes reward ad helper when activity is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        unlockHelper.resume();
    }

    /**
     * Pauses the ad helper and hides the helper's loading when activity is paused.
     */
    @Override
    protected void onPause() {
        unlockHelper.pause();
        // A helper exists only after showSetWallpaper has run at least once.
        if (adLauncher != null) adLauncher.hideLoading();
        super.onPause();
    }

    /**
     * Closes the activity when the user leaves it, unless an ad is open.
     */
    @Override
    protected void onUserLeaveHint() {
        // Leaving the screen closes it, unless the reward ad or the AdHelper ad is flagged open.
        if (!unlockHelper.adOpen && !adShowing) finish();
        super.onUserLeaveHint();
    }

    /**
     * Handles the system back key and home key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the home key are consumed here and both finish the activity. Back also
        // moves the task behind others first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

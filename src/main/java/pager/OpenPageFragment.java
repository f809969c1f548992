/*
 * Drives one page of the unlock flow. On create it starts downloading the wallpaper's video to its
 * local path unless the file is already there, then reports once on the main thread. On resume it
 * takes over the unlock-request listener and reports again. Each report works out the state
 * afresh: set if the name is saved, got if the video file exists, otherwise loading. It sends that
 * state with the page position under ActivityOpen's keys. An unlock request for this position
 * spends one coin, saves the name and reports the new state.
 */
package pager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.rallarel.wallpaper.open.ActivityOpen;
import com.rallarel.wallpaper.open.ResultKeys;

import app.data.StorageUtils;
import app.gallery.WallpaperItemFragment;
import app.wallpaper.SavedWallpapers;
import wallpaper.CoinWallet;

import java.io.File;
import java.io.IOException;

import rallarel.wallpaper.anime.girl.R;

/**
 * One wallpaper of the open flow. It shows the thumbnail, downloads the video and reports its
 * state to ActivityOpen: loading while the video downloads, got once it is here, set once it is
 * unlocked. Only the page on screen is resumed, so only it reports and takes unlock requests.
 */
public class OpenPageFragment extends Fragment {
    private int position;
    private String name;

    public static OpenPageFragment newInstance(int position, String name) {
        OpenPageFragment fragment = new OpenPageFragment();
        Bundle args = new Bundle();
        args.putInt("p0", position);
        args.putString("p1", name);
        fragment.setArguments(args);
        return fragment;
    }

    private File video() {
        // Every state check and the download use this file: for example, name x is videos/x.mp4 in
        // the app's files folder.
        return new File(SavedWallpapers.getVideoPath(getContext(), name + ".mp4"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("p0");
        name = getArguments().getString("p1");
        File video = video();
        // An existing file is whole, because download renames only a finished copy, so nothing is
        // fetched.
        if (video.exists()) return;
        String url = StorageUtils.getWallpaperPath(getContext()) + name + ".mp4";
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                StorageUtils.download(url, video);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reports even when the download failed; with no file, the state stays loading.
            new Handler(Looper.getMainLooper()).post(this::report);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_open_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WallpaperItemFragment.loadImageWithCache(getContext(), StorageUtils.getPreviewPath(getContext()) + name + ".webp", view.findViewById(R.id.activity_open_item_image));
    }

    @Override
    public void onResume() {
        super.onResume();
        // One listener per key: the page that resumes takes the unlock requests over.
        getParentFragmentManager().setFragmentResultListener(ResultKeys.REQUEST_KEY, this, (key, request) -> {
            // Only a request that names this page's position spends a coin.
            if (request.getInt(ResultKeys.POSITION_KEY) != position) return;
            CoinWallet.addCoins(getContext(), -1);
            SavedWallpapers.add(getContext(), name);
            report();
        });
        // Posted, so that it lands after ActivityOpen has moved to this page.
        requireView().post(this::report);
    }

    private void report() {
        // Pages off screen are not resumed and send nothing, so ActivityOpen hears only the
        // visible page. A download that finishes off screen is reported on that page's next
        // resume.
        if (!isResumed()) return;
        ActivityOpen.WallpaperState state;
        if (SavedWallpapers.load(getContext()).contains(name)) {
            state = ActivityOpen.WallpaperState.SET_WALLPAPER;
        } else {
            state = video().exists() ? ActivityOpen.WallpaperState.GOT_WALLPAPER : ActivityOpen.WallpaperState.LOADING_WALLPAPER;
        }
        Bundle result = new Bundle();
        result.putInt(ActivityOpen.positionKey, position);
        result.putSerializable(ActivityOpen.stateKey, state);
        getParentFragmentManager().setFragmentResult(ActivityOpen.requestKey, result);
    }
}

/*
 * Creates ActivityMain's pages from the list of entries through WallpaperItemFragment.newInstance.
 * Position 0 gets mode 0 and every other position gets mode 1, so the list must begin with the
 * saved entry.
 */
package gallery;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.data.WallpaperItem;
import app.gallery.WallpaperItemFragment;

import java.util.List;

/** ActivityMain's pages: the saved wallpapers first (mode 0), then one per category (mode 1). */
public class GalleryAdapter extends FragmentStateAdapter {
    private final List<WallpaperItem> items;

    public GalleryAdapter(FragmentActivity activity, List<WallpaperItem> items) {
        super(activity);
        this.items = items;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The mode depends only on the position, not on the entry's contents.
        return WallpaperItemFragment.newInstance(position == 0 ? 0 : 1, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

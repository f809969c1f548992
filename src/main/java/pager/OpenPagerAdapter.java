/*
 * Creates one OpenPageFragment per name and passes its index, so each page's reports and unlock
 * requests are tied to its place in the list.
 */
package pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/** ActivityOpen's pages, one per wallpaper name. */
public class OpenPagerAdapter extends FragmentStateAdapter {
    private final List<String> names;

    public OpenPagerAdapter(FragmentActivity activity, List<String> names) {
        super(activity);
        this.names = names;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The positions that pages use in reports and requests are indexes into names.
        return OpenPageFragment.newInstance(position, names.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}

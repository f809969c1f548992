/*
 * Builds the ViewPager2 transform that pulls neighbouring pages into view and shrinks them, and
 * animates a quote into a TextView.
 */
package app.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import rallarel.wallpaper.anime.girl.R;

public class PagerTransforms {

    public static ViewPager2.PageTransformer createPageTransformer(Context context) {
        Resources resources = context.getResources();
        // With 20px visible and a 16px margin, offset is 20 + 16 + 8 = 44, so the page at position
        // 1 moves 44px left.
        final float offset = resources.getDimension(R.dimen.viewpager_next_item_visible) +
                resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin) +
                resources.getDimension(R.dimen.viewpager_current_item_horizontal_margin) / 2;
        return (page, position) -> applyTransform(offset, page, position);
    }

    private static void applyTransform(float offset, View page, float position) {
        page.setTranslationX(-offset * position);
        // Height scale is 1.0 at position 0, 0.75 at 1 and 0.5 at 2.
        page.setScaleY(1 - (0.25f * Math.abs(position)));
    }

    public static void showQuote(TextView quoteView, String quote) {
        // reset position and alpha
        quoteView.setAlpha(0.0f);
        // The view must be laid out; with height 0 there is no drop, only the fade.
        quoteView.setTranslationY(- quoteView.getHeight());
        quoteView.setText(quote);
        // fade in and drop
        quoteView.animate().translationY(0.0f).alpha(1.0f);
    }
}

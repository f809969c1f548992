/*
 * Adds the same horizontal margin to the left and right of every RecyclerView item, read once from
 * a dimension resource; top and bottom offsets stay zero.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import rallarel.wallpaper.anime.girl.R;

public class CenterItemSpacing extends RecyclerView.ItemDecoration {
    private int spacing;

    public CenterItemSpacing(Context c) {
        super();
        // getDimension gives pixels as a float; the cast drops the fraction.
        spacing = (int) c.getResources().getDimension(R.dimen.viewpager_current_item_horizontal_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
    }
}

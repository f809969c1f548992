/*
 * Binds a list of image paths to fixed-height, center-cropped image cells and loads each one
 * through WallpaperItemFragment.loadImageWithCache. It passes the tapped cell's adapter position
 * to the caller's callback, which maps that position back to its own list.
 */
package app.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.function.IntConsumer;

/** A grid of wallpaper previews, shared by the category and the saved screens; a tap reports its position. */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.Holder> {
    private final List<String> images;
    private final IntConsumer onClick;

    public PreviewAdapter(List<String> images, IntConsumer onClick) {
        this.images = images;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // This is 160 dp in pixels: at density 2.0 a cell is 320 px high.
        int height = (int) (160 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WallpaperItemFragment.loadImageWithCache(holder.itemView.getContext(), images.get(position), (ImageView) holder.itemView);
        // Reads the position at tap time rather than at bind time, so a cell that is reused or
        // moved still reports where it now stands.
        holder.itemView.setOnClickListener(v -> onClick.accept(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}

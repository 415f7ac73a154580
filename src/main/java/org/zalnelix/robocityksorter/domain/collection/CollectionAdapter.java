/*
 * Shows collection stickers in a RecyclerView, each row with a "progress / points" label and the
 * sticker image. The label color and the alpha of a black overlay on the image are both chosen
 * from how full the sticker is, so an empty sticker appears fully dark and a complete one
 * uncovered.
 */
package org.zalnelix.robocityksorter.domain.collection;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.zalnelix.robocityksorter.R;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionItemViewHolder> {
    private List<CollectionItem> collectionItems;

    public CollectionAdapter(List<CollectionItem> collectionItems) {
        this.collectionItems = collectionItems;
    }

    @NonNull
    @Override
    public CollectionItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_view, parent, false);
        return new CollectionItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionItemViewHolder holder, int position) {
        CollectionItem sticker = collectionItems.get(position);

        // For example a sticker needing 70 points with 35 collected shows "35 / 70".
        String progress = String.format("%d / %d", sticker.getProgress(), sticker.getPoints());

        holder.tvProgress.setText(progress);
        holder.tvProgress.setTextColor(Color.parseColor(getProgressColor(sticker)));

        holder.ivSticker.setImageResource(sticker.getResourceId());
        // Zero red, green and blue with the computed alpha give a black overlay whose strength
        // shrinks as progress grows.
        holder.ivSticker.setColorFilter(Color.argb(getTint(sticker), 0, 0, 0));
    }

    /**
     * Empty gives white, complete gives green, under half orange, otherwise yellow. Half uses
     * integer division: with 70 points, 34 is orange and 35 is yellow.
     */
    private String getProgressColor(final CollectionItem sticker) {
        if (sticker.getProgress() == 0) {
            return "#FFFFFF";
        }
        if (sticker.getProgress() == sticker.getPoints()) {
            return "#40D608";
        }
        if (sticker.getProgress() < sticker.getPoints() / 2) {
            return "#EE8A11";
        }
        return "#F6EE16";
    }

    // Alpha of the dark overlay: fully dark with no progress, clear when complete
    private int getTint(final CollectionItem sticker) {
        // The two equality cases return exact values before any division, so an empty sticker is
        // always fully dark and a complete one always clear.
        if (sticker.getProgress() == 0) {
            return 0xFF;
        }
        if (sticker.getProgress() == sticker.getPoints()) {
            return 0x00;
        }

        // Example with 70 points and 35 progress: koeff is about 3.643, tint is 35 * 3.643 =
        // 127.5, and the cast truncates it to 127.
        double koeff = 255.0 / sticker.getPoints();
        double tint = (sticker.getPoints() - sticker.getProgress()) * koeff;

        return (int) tint;
    }

    @Override
    public int getItemCount() {
        return collectionItems.size();
    }

    class CollectionItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSticker;
        TextView tvProgress;

        public CollectionItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSticker = itemView.findViewById(R.id.ivCollectionItem);
            tvProgress = itemView.findViewById(R.id.tvCollectionItemProgress);
        }
    }
}

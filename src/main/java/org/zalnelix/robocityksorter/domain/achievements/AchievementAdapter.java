/*
 * Renders achievements in a RecyclerView, inflating one achievement_view row per entry and filling
 * its image, title, description, progress count and current rank. The adapter keeps a reference to
 * the list it is given, so counter changes made to those same AchievementItem objects show up
 * whenever rows are bound again.
 */
package org.zalnelix.robocityksorter.domain.achievements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.zalnelix.robocityksorter.R;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.AchievementItemViewHolder> {
    private List<AchievementItem> achievementItems;

    public AchievementAdapter(List<AchievementItem> achievementItems) {
        this.achievementItems = achievementItems;
    }

    @NonNull
    @Override
    public AchievementItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.achievement_view, parent, false);
        return new AchievementItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AchievementItemViewHolder holder, int position) {
        // Position indexes the same list whose size getItemCount reports, so both calls must see
        // the same list contents.
        AchievementItem item = achievementItems.get(position);

        holder.imageView.setImageResource(item.getImageResource());
        holder.tvTitle.setText(item.getTitleResource());
        holder.tvDesc.setText(item.getDescriptionResource());
        // String.valueOf is needed here: passing the bare int to setText would be taken as a
        // string resource id, not as text.
        holder.tvProgress.setText(String.valueOf(item.getProgress()));
        // When no rank is reached yet the text is cleared explicitly, because holders are recycled
        // and would otherwise keep the rank of a row bound earlier.
        if (item.getRank() == null) {
            holder.tvRank.setText("");
        } else {
            holder.tvRank.setText(item.getRank().getRankResource());
        }
    }

    @Override
    public int getItemCount() {
        return achievementItems.size();
    }

    /**
     * Looks up the five child views once per inflated row, so each bind only sets values on views
     * it already holds.
     */
    class AchievementItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvProgress;
        TextView tvRank;

        public AchievementItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivAchievementItem);
            tvTitle = itemView.findViewById(R.id.tvAchievementTitle);
            tvDesc = itemView.findViewById(R.id.tvAchievementDesc);
            tvProgress = itemView.findViewById(R.id.tvAchievementProgress);
            tvRank = itemView.findViewById(R.id.tvAchievementRank);
        }
    }
}

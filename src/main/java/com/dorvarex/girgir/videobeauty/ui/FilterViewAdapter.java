/*
 * Binds a list of BeautyFileWrapper items to item views that show an icon, a download icon and a
 * progress bar, and keeps one item highlighted. Each bind sets the icon and the indicator for the
 * item's fileState. It also reapplies the highlight from selectedPosition and attaches a click
 * handler. A click moves the highlight directly on the visible holders, then forwards the item to
 * itemClickListener. There is no constructor, so the caller must assign fileWrappers and
 * recyclerView before the adapter is used: getItemCount reads the list and a click reads the
 * RecyclerView.
 */
package com.dorvarex.girgir.videobeauty.ui;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvarex.girgir.framework.glide.GlideUtilsKt;
import com.dorvarex.girgir.videobeauty.R;
import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper;

import java.util.List;

class FilterViewAdapter extends RecyclerView.Adapter<FilterViewAdapter.FilterViewHolder> {
    /**
     * Index of the highlighted item; as an int field it starts at 0, so the first item is
     * highlighted until a click changes it.
     */
    public int selectedPosition;
    public FilterItemClickListener itemClickListener;
    /**
     * Used only to look up the holder of the previously selected item when another item is
     * clicked.
     */
    public RecyclerView recyclerView;
    public List<BeautyFileWrapper> fileWrappers;

    public interface FilterItemClickListener {
        void onItemClick(View view, int position, @NonNull BeautyFileWrapper wrapper);
    }


    /**
     * Caches the three child views of the sticker item layout, so binding does no view lookups.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView stickerImage;
        public ImageView downloadIcon;
        public ProgressBar progressBar;

        public FilterViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.ar_sticker_image);
            downloadIcon = itemView.findViewById(R.id.live_icon_down);
            progressBar = itemView.findViewById(R.id.live_icon_progress);
        }

    }

    /**
     * Puts itemOffset pixels to the left of every item; itemOffset starts at 0, so there is no gap
     * until it is set.
     */
    public static class FilterItemDecoration extends RecyclerView.ItemDecoration {
        public int itemOffset;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = itemOffset;
        }
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videobeauty_sticker_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.fileWrappers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        final BeautyFileWrapper wrapper = this.fileWrappers.get(position);
        if (wrapper.name != null) {
            holder.stickerImage.setVisibility(View.VISIBLE);
            // An id of -1 marks the "no filter" entry, which shows a built-in drawable and never
            // shows a download state.
            if (wrapper.id == -1) {
                holder.stickerImage.setImageResource(R.drawable.videobeauty_ic_no_filter);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                GlideUtilsKt.INSTANCE.loadImage(holder.stickerImage, wrapper.iconUrl, -1, -1, -1, -1, null);
                // DONE and DOWNLODED both count as ready, so neither indicator is shown.
                if (wrapper.fileState == BeautyFileWrapper.FileState.DONE ||
                        wrapper.fileState == BeautyFileWrapper.FileState.DOWNLODED) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                } else if (wrapper.fileState == BeautyFileWrapper.FileState.DOWNLAODING) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
            // Holders are recycled, so the highlight is set again on every bind; without this a
            // reused view could keep the highlight of the item it showed before.
            setItemSelected(holder, selectedPosition == position);
            holder.itemView.setOnClickListener(view -> {
                onFilterClicked(position, holder, wrapper, view);
            });
        } else { // item without a name: hide everything
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.stickerImage.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * If the old selection is off screen, findViewHolderForAdapterPosition returns null; that item
     * is then drawn unhighlighted on its next bind through the selectedPosition check. For
     * example, with 2 selected and 5 clicked, holder 2 drops to 0.7 alpha, selectedPosition
     * becomes 5, holder 5 goes to 1.0, and the listener gets position 5.
     */
    private void onFilterClicked(int position, @NonNull FilterViewHolder holder, BeautyFileWrapper wrapper, View view) {
        // Clicking the item that is already selected skips the un-highlight step but still
        // notifies the listener again.
        if (selectedPosition != position) {
            RecyclerView.ViewHolder prevViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            if (prevViewHolder != null) {
                setItemSelected((FilterViewHolder) prevViewHolder, false);
            }
        }
        selectedPosition = position;
        setItemSelected(holder, true);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(holder.itemView, position, wrapper);
        }
    }

    /**
     * setSelected drives any selected-state drawables, and alpha gives 1.0 when selected and 0.7
     * otherwise; a null holder is ignored.
     */
    public final void setItemSelected(@Nullable FilterViewHolder holder, boolean selected) {
        if (holder != null) {
            holder.itemView.setSelected(selected);
            holder.stickerImage.setAlpha(selected ? 1.0f : 0.7f);
        }
    }
}

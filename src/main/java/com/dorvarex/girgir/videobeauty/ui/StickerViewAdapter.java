/*
 * Shows a sticker list in a RecyclerView with the same item layout and highlight rules as the
 * filter list. It adds ways to refill the list, to rebind a single item and to read an item by
 * index. bindData replaces the contents and moves the highlight to the sticker whose id matches
 * the chosen one. refreshItem lets a caller redraw one row when that sticker's download state
 * changes. Clicks un-highlight the previously visible selection, highlight the clicked row and
 * forward it to itemClickListener. The RecyclerView passed to the constructor is used to find the
 * previously selected holder.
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
import com.dorvarex.girgir.framework.util.ScreenUtils;
import com.dorvarex.girgir.videobeauty.R;
import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper;
import com.dorvarex.girgir.videobeauty.utils.VideoBeautyLog;

import java.util.ArrayList;
import java.util.List;

import log.LogUtil;

class StickerViewAdapter extends RecyclerView.Adapter<StickerViewAdapter.StickerViewHolder> {
    private static final String TAG = "StickerViewAdapter";
    /**
     * Starts at 0, so the first sticker is highlighted until bindData finds a chosen sticker or a
     * click changes it.
     */
    public int selectedPosition = 0;
    /**
     * The adapter owns this list: bindData clears it and copies the caller's elements into it, so
     * later changes to the caller's list do not show up here.
     */
    public List<BeautyFileWrapper> fileWrappers = new ArrayList<>();
    public RecyclerView recyclerView;
    public ArStickerItemClickListener itemClickListener;

    public StickerViewAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Finds the first element that equals the wrapper and rebinds only that row; if none matches,
     * nothing is redrawn. Matching depends on BeautyFileWrapper.equals, unlike bindData, which
     * matches by id.
     */
    public void refreshItem(BeautyFileWrapper wrapper) {
        VideoBeautyLog.debug(TAG,"notifyItemDataChanged-> " + wrapper.name  + " state=" + wrapper.fileState);
        for(int i = 0; i<fileWrappers.size(); ++i) {
            if (fileWrappers.get(i).equals(wrapper)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public interface ArStickerItemClickListener {
        /**
         * The wrapper is declared nullable here, although onStickerClicked passes the bound list
         * element.
         */
        void onItemClick(View view, int position, @Nullable BeautyFileWrapper wrapper);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView stickerImage;
        public ImageView downloadIcon;
        public ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.ar_sticker_image);
            downloadIcon = itemView.findViewById(R.id.live_icon_down);
            progressBar = itemView.findViewById(R.id.live_icon_progress);
        }
    }

    /**
     * Offsets each item by the same amount on its left and top edges.
     */
    public static class ArStickerItemDecoration extends RecyclerView.ItemDecoration {
        public int itemOffset;

        public ArStickerItemDecoration(int itemOffset) {
            this.itemOffset = itemOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = outRect.top = itemOffset;
        }
    }

    @Nullable
    public BeautyFileWrapper getItem(int position) {
        // Positions outside 0 to size-1 are logged and give null instead of throwing; for example,
        // position 5 on a 5-item list returns null.
        if (position >= this.fileWrappers.size() || position < 0) {
            LogUtil.errorMessage(TAG, "getItem(), position: " + position);
            return null;
        }
        return this.fileWrappers.get(position);
    }

    public void bindData(List<BeautyFileWrapper> stickers, BeautyFileWrapper chosenSticker) {
        this.fileWrappers.clear();
        // A null list leaves the adapter empty rather than failing.
        if (stickers != null)
            this.fileWrappers.addAll(stickers);
        VideoBeautyLog.debug(TAG, "bindData2Adapter-> size=" + fileWrappers.size() + " hasChosen=" + (chosenSticker !=null));
        // The highlight moves to the first sticker whose id equals the chosen one. If no id
        // matches, or chosenSticker is null, selectedPosition keeps its previous value.
        if (chosenSticker != null) {
            for (int i = 0; i < fileWrappers.size(); i++) {
                if (fileWrappers.get(i).id == chosenSticker.id) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        // Rebinds every row, so each row's highlight is worked out again from the new
        // selectedPosition.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videobeauty_sticker_item, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        final BeautyFileWrapper wrapper = this.fileWrappers.get(position);
        holder.stickerImage.setVisibility(View.VISIBLE);
        // An id of -1000 marks the "no sticker" entry; it shows the built-in drawable and no
        // download state.
        if (wrapper.id == -1000) {
            holder.stickerImage.setImageResource(R.drawable.videobeauty_ic_no_filter);
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            // Passes 60 dp, converted to pixels, as both dimensions, together with the
            // avatar_loading_default_pic drawable.
            GlideUtilsKt.INSTANCE.loadImage(holder.stickerImage, wrapper.iconUrl, ScreenUtils.INSTANCE.dip2px(60), ScreenUtils.INSTANCE.dip2px(60), R.drawable.avatar_loading_default_pic,-1, null);
            // Only DONE hides both indicators here; the filter list also treats DOWNLODED as
            // ready.
            if (wrapper.fileState == BeautyFileWrapper.FileState.DONE) {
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
        // Reapplied on every bind because holders are recycled and could otherwise keep another
        // item's highlight.
        setItemSelected(holder, selectedPosition == position);
        holder.itemView.setOnClickListener(view -> {
            onStickerClicked(position, holder, wrapper, view);
        });
    }

    /**
     * Updates the visible holders directly instead of notifying the adapter. An off-screen
     * previous selection is corrected on its next bind by the selectedPosition check.
     */
    private void onStickerClicked(int position, @NonNull StickerViewHolder holder, BeautyFileWrapper wrapper, View view) {
        if (selectedPosition != position) {
            RecyclerView.ViewHolder prevViewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            if (prevViewHolder != null) {
                setItemSelected((StickerViewHolder) prevViewHolder, false);
            }
        }
        selectedPosition = position;
        setItemSelected(holder, true);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(holder.itemView, position, wrapper);
        }
    }

    /**
     * Selected rows get 1.0 alpha and the rest 0.7; the null check covers a holder that
     * findViewHolderForAdapterPosition could not find.
     */
    public final void setItemSelected(@Nullable StickerViewHolder holder, boolean selected) {
        if (holder != null) {
            holder.itemView.setSelected(selected);
            holder.stickerImage.setAlpha(selected ? 1.0f:0.7f);
        }
    }

    @Override
    public int getItemCount() {
        return this.fileWrappers.size();
    }

    public void setOnItemClickListener(ArStickerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

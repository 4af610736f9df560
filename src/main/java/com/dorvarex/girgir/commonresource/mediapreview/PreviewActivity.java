/*
 * Shows a swipeable full-screen preview of photos and videos. open stores the list and start
 * position in static fields and launches the page; onCreate builds a ViewPager whose adapter
 * inflates a photo or video layout for each entry and records it in views under position % 3. A
 * page is filled by bindItem when it is selected, and also when it is instantiated once needsInit
 * is set. Selecting a page first resets the video on currentView. Videos start through playEntry
 * and playVideo, and completion or error returns the page to its thumbnail through resetVideo.
 */
package com.dorvarex.girgir.commonresource.mediapreview;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import log.LogUtil;
import com.github.chrisbanes.photoview.PhotoView;
import com.dorvarex.girgir.commonresource.R;
import com.dorvarex.girgir.commonresource.util.MediaUrlResolver;
import com.dorvarex.girgir.commonresource.util.ResourceUtil;
import com.dorvarex.girgir.framework.glide.GlideUtilsKt;
import com.dorvarex.girgir.framework.platform.BaseActivity;
import com.dorvarex.girgir.framework.util.ToastUtils;
import com.dorvarex.girgir.framework.util.UriUtil;

import java.io.File;
import java.util.List;

public class PreviewActivity extends BaseActivity {

    public MediaPagerAdapter adapter;
    /**
     * Inflated pages keyed by position % 3. With one offscreen page on each side, the pager keeps
     * at most three adjacent pages, and their keys differ: at position 4, pages 3, 4 and 5 use
     * keys 0, 1 and 2.
     */
    public SparseArray<View> views;
    /**
     * Page whose video playVideo last started; onPageSelected resets it and sets it back to null.
     */
    public View currentView;
    /**
     * When true, instantiateItem binds each page as soon as it is created instead of waiting for
     * onPageSelected.
     */
    public boolean needsInit;

    public ViewPager viewPager;

    /**
     * Entries are handed over through static fields, not Intent extras. open sets them and
     * onDestroy of a closing page clears mediaEntries.
     */
    public static List<MediaEntry> mediaEntries;
    public static int startIndex = -1;


    public static void open(Context context, List<MediaEntry> entries, int start) {
        // A null or empty list launches nothing and leaves the static fields unchanged.
        if (entries == null || entries.isEmpty()) {
            return;
        }
        mediaEntries = entries;
        startIndex = start;
        context.startActivity(new Intent(context, PreviewActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_media_preview);
        views = new SparseArray<>(3);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new MediaPagerAdapter(mediaEntries);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(pageListener);
        if (startIndex == 0) {//index=0，首次加载不会触发OnPageChangeListener
            // Posted so it runs after the pager's first layout, when page 0 should already be in
            // views; run directly here, onPageSelected would find no view and return.
            viewPager.post(() -> showFirstPage());
        } else {
            viewPager.setCurrentItem(startIndex);
            // From here on, instantiateItem binds each page as it is created, so the start page is
            // filled without relying on a later selection callback.
            needsInit = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the list is cleared, and only when the page closes (a recreated page reads it
        // again); startIndex keeps its last value.
        if (isFinishing()) {
            mediaEntries = null;
        }
    }


    /**
     * Only onPageSelected acts; the other two callbacks are empty.
     */
    public final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Looks up the page by its key, e.g. position 4 gives key 1; a page not yet
            // instantiated yields null and the call does nothing.
            View view = views.get(position % 3);
            if (view == null) {
                return;
            }
            // Stops the video on the previously played page before binding the new one, so leaving
            // a page stops its playback.
            if (currentView != null) {
                resetVideo(currentView);
                currentView = null;
            }
            MediaEntry entry = adapter.getEntry(position);
            bindItem(view, entry);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Binds page 0 through the same path a swipe takes, including the reset of currentView.
     */
    private void showFirstPage() {
        pageListener.onPageSelected(0);
    }


    /**
     * Chooses the video or photo binding from the entry's type; instantiateItem chose the page's
     * layout by the same test.
     */
    public final void bindItem(final View view, MediaEntry entry) {
        if (entry.isVideoType()) {
            bindVideo(view, entry);
        } else {
            bindPhoto(view, entry);
        }
    }

    public class MediaPagerAdapter extends PagerAdapter {

        public List<MediaEntry> entries;

        public MediaPagerAdapter(List<MediaEntry> entries) {
            this.entries = entries;
        }

        public MediaEntry getEntry(int position) {
            return entries.get(position);
        }

        @Override
        public int getCount() {
            return entries == null ? 0 : entries.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself, so the key object and the view are the
            // same reference.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MediaEntry entry = entries.get(position);
            View view;
            if (entry.isVideoType()) {
                view = LayoutInflater.from(PreviewActivity.this).inflate(R.layout.common_preview_video, null);
            } else {
                view = LayoutInflater.from(PreviewActivity.this).inflate(R.layout.common_preview_photo, null);
            }
            container.addView(view);
            // Overwrites any earlier page with the same key; e.g. position 3 replaces position 0's
            // view in slot 0.
            views.put(position % 3, view);
            if (needsInit) {
                bindItem(view, entry);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object view) {
            // Only detaches the view; its views entry stays until another page with the same key
            // replaces it.
            container.removeView((View) view);
        }
    }

    public final void bindPhoto(final View view, final MediaEntry entry) {
        LogUtil.i("PreviewActivity", "initImage view: " + view + "  type： " + entry.getType());
        PhotoView mImageView = view.findViewById(R.id.ivPreview);
        GlideUtilsKt.INSTANCE.loadWithThumbnail(mImageView, R.drawable.avatar_loading_default_pic, entry.getThumbnailUrl(), entry.getPhotoUrl());
        // Tapping the photo or its back button closes the preview; both listeners are set only
        // when the layout has the photo view.
        if (mImageView != null) {
            mImageView.setOnPhotoTapListener((v, mX, mY) -> onPhotoTap(v, mX, mY));
            view.findViewById(R.id.iv_back).setOnClickListener(v -> onPhotoBack(v));
        }
    }

    private void onPhotoTap(ImageView view, float x, float y) {
        finish();
    }

    private void onPhotoBack(View view) {
        finish();
    }

    public final void bindVideo(final View view, final MediaEntry entry) {
        LogUtil.i("PreviewActivity", "initVideo view: " + view + "  type： " + entry.getType());
        final MediaController mediaController = new MediaController(view.getContext());
        ImageView imageView = view.findViewById(R.id.imageView);
        // Without the thumbnail view the page is left unbound: no listeners and no video setup.
        if (imageView == null) {
            LogUtil.i("PreviewActivity", "imageView is null");
            return;
        }
        GlideUtilsKt.INSTANCE.loadWithThumbnail(imageView, R.drawable.avatar_loading_default_pic, entry.getThumbnailUrl(), entry.getPhotoUrl());
        VideoView videoView = view.findViewById(R.id.videoView);
        // The page starts idle: thumbnail shown, video hidden, spinner gone and play button
        // visible.
        videoView.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mediaController);
        ProgressBar loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> onVideoBack(v));
        ImageView btnVideo = view.findViewById(R.id.btnVideo);
        btnVideo.setVisibility(View.VISIBLE);
        // Tapping either the thumbnail or the play button starts the same playback path.
        imageView.setOnClickListener(v -> onImageClick(view, btnVideo, entry, v));
        btnVideo.setOnClickListener(v -> onPlayClick(view, btnVideo, entry, v));

        // A list of exactly one entry, here a video, starts playing at once without a tap.
        if (adapter != null && adapter.getCount() == 1) {
            LogUtil.i("PreviewActivity", "only one video,play now");
            playEntry(view, btnVideo, entry);
        }
    }

    private void onImageClick(final View view1, ImageView btnVideo, MediaEntry entry, View view) {
        playEntry(view1, btnVideo, entry);
    }

    private void onPlayClick(View view, ImageView btnVideo, MediaEntry entry, View v) {
        playEntry(view, btnVideo, entry);
    }

    private void onVideoBack(View v) {
        finish();
    }


    public final void playEntry(View view, ImageView btnVideo, MediaEntry entry) {
        String url = entry.getMediaUrl();
        // A null or empty media URL leaves the page idle.
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }
        btnVideo.setVisibility(View.INVISIBLE);
        // Http URLs pass through MediaUrlResolver before playing. Any other value is treated as a
        // local file path and plays only if that file exists; otherwise a toast shows the
        // im_chat_video_deleted message.
        if (UriUtil.isHttpUri(Uri.parse(url))) {
            url = MediaUrlResolver.INSTANCE.get(url);
            playVideo(view, url);
        } else {
            File file = new File(url);
            if (file.exists()) {
                playVideo(view, url);
            } else {
                ToastUtils.showShortToast(ResourceUtil.getString(R.string.im_chat_video_deleted));
            }
        }
    }

    /**
     * Swaps the page to its loading state and starts playback; the thumbnail stays until
     * onPrepared hides it together with the spinner.
     */
    public final void playVideo(View view, String path) {
        final VideoView videoView = view.findViewById(R.id.videoView);

        videoView.setVisibility(View.GONE);
        ImageView btnVideo = view.findViewById(R.id.btnVideo);
        ImageView imageView = view.findViewById(R.id.imageView);
        btnVideo.setVisibility(View.GONE);
        ProgressBar loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);

        // Recorded so onPageSelected can stop this video when the user swipes away.
        currentView = view;
        videoView.setVisibility(View.VISIBLE);

        videoView.setVideoPath(path);
        // Returning true from the error handler marks the error as handled, so the completion
        // listener is not also called for it.
        videoView.setOnErrorListener((mp, what, extra) -> onVideoError(view, mp, what, extra));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loading.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(mp -> onVideoCompletion(view, mp));
        videoView.start();
    }


    private boolean onVideoError(View view, MediaPlayer mp, int what, int extra) {
        Toast.makeText(this, "play error", Toast.LENGTH_SHORT).show();
        resetVideo(view);
        return true;
    }

    private void onVideoCompletion(View view, MediaPlayer mp) {
        resetVideo(view);
    }

    /**
     * Puts the page back in its idle state and stops playback; currentView is left as it is.
     */
    public final void resetVideo(View view) {
        ImageView imageView = view.findViewById(R.id.imageView);
        ProgressBar loading = view.findViewById(R.id.loading);
        ImageView btnVideo = view.findViewById(R.id.btnVideo);
        VideoView videoView = view.findViewById(R.id.videoView);

        imageView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        btnVideo.setVisibility(View.VISIBLE);
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
    }

}

/*
 * Shows one or more images full screen in a swipeable pager of zoomable PhotoViews, loading a
 * page's bitmap only when that page is shown. The factory packs URLs, start page and a check flag
 * into the arguments, and onCreate unpacks them into the fields. onViewCreated then builds one
 * PhotoView per URL and wires the pager. loadImage fetches the bitmap, first a thumbnail when
 * thumbnail URLs exist, and shows a loading dialog that the load callbacks close. show(manager)
 * adds the fragment under a fixed tag, removing any earlier one with that tag.
 */
package com.dorvarex.girgir.framework.widget.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.crash.TryCatchUtils
import app.log.LogFacade
import com.dorvarex.girgir.framework.R
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.adapters.ViewPagerRecyclerViewAdapter
import com.dorvarex.girgir.framework.widget.photoview.PhotoView
import com.dorvarex.girgir.framework.widget.viewpager.RtlViewPager
import tv.athena.util.FP
import tv.athena.util.NetworkUtils

class ImageDetailDialog: DialogFragment() {

    /**
     * Each builder stores values under the keys onCreate reads back: "imageUrl" for one image, or
     * "imageUrls" with "initPosition" for many, plus "imageCheckpass". The list builders always
     * store true for the check flag.
     */
    companion object Factory {
        private const val TAG = "ImageDetailDialog"

        /** The callers' other names for this factory and its [createWithUrl]. */
        val factory: Factory get() = this

        fun newInstance(imageUrl: String, pass: Boolean): ImageDetailDialog = createWithUrl(imageUrl, pass)

        /**
         * Passing false here makes loadImage show the covering layer and notice, because this path
         * yields exactly one URL.
         */
        fun createWithUrl(imageUrl: String, pass: Boolean): ImageDetailDialog {
            val dialog = ImageDetailDialog()
            dialog.arguments = Bundle().apply {
                putString("imageUrl", imageUrl)
                putBoolean("imageCheckpass", pass)
            }
            return dialog
        }

        fun createWithUrls(imageUrls: List<String>, initPosition: Int): ImageDetailDialog {
            val dialog = ImageDetailDialog()
            dialog.arguments = Bundle().apply {
                // The list is wrapped in a new ArrayList because putStringArrayList accepts only
                // that type.
                putStringArrayList("imageUrls", ArrayList(imageUrls))
                putInt("initPosition", initPosition)
                putBoolean("imageCheckpass", true)
            }
            return dialog
        }

        fun createWithUrlList(imageUrls: ArrayList<String>, initPosition: Int): ImageDetailDialog {
            val dialog = ImageDetailDialog()
            dialog.arguments = Bundle().apply {
                putStringArrayList("imageUrls", imageUrls)
                putInt("initPosition", initPosition)
                putBoolean("imageCheckpass", true)
            }
            return dialog
        }
    }

    /**
     * Dismissal is skipped unless the fragment is resumed and not being removed, so repeated taps
     * on the root or a photo do not reach DialogFragment.dismiss twice.
     */
    override fun dismiss() {
        if (!isResumed || isRemoving) {
            return
        }
        super.dismiss()
    }

    /**
     * Index of the page opened first; it is read from the arguments and is not updated when the
     * user swipes.
     */
    internal var currentPosition = 0
    private var imageUrls = ArrayList<String>()
    /**
     * When non-empty, loadImage takes the thumbnail-first path and indexes this list by the same
     * position as imageUrls.
     */
    private var thumbnailUrls = ArrayList<String>()
    private var destroyed: Boolean = false
    /**
     * Holds one view per entry of imageUrls, at the same index, so a pager position addresses both
     * lists.
     */
    private val photoViews = ArrayList<PhotoView>()
    var checkPass = true
    /**
     * Read on every loadImage call, so it must be set before the dialog is shown.
     */
    private var needShowLoading: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Fullscreen)
        // The single URL is added before the list URLs, so if both are present it becomes page 0;
        // an empty string is ignored.
        arguments?.getString("imageUrl")?.let {
            if (it.isNotEmpty()) {
                imageUrls.add(it)
            }
        }
        // createWithUrl stores no "initPosition", so getInt returns the Bundle default of 0.
        currentPosition = arguments?.getInt("initPosition")!!
        // A missing flag defaults to true, which keeps the overlay hidden.
        arguments?.getBoolean("imageCheckpass", true)?.let {
            checkPass = it
        }
        arguments?.getStringArrayList("imageUrls")?.let { list ->
            list.forEach { imageUrls.add(it) }
        }
        arguments?.getStringArrayList("thumbnailmageUrls")?.let { list ->
            thumbnailUrls.addAll(list)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The window is made full screen with immersive sticky layout before the layout is
        // inflated.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            dialog!!.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        return inflater.inflate(R.layout.dialog_image_detail, container, false)
    }

    /**
     * Closes any loading dialog still open from a pending load, then empties both lists.
     */
    override fun onDestroy() {
        LoadingDialogUtil.dismiss(context)
        destroyed = true
        imageUrls.clear()
        photoViews.clear()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after the view exists, since initViewPager2 and loadImage look up views through
        // requireView.
        initViewPager2()
        requireView().findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener { 
            dismiss() 
        }

        checkNetwork()
    }

    /**
     * The context must be a FragmentActivity; any other context fails the cast.
     */
    fun show(context: Context) {
        (context as FragmentActivity).let {
            show(it.supportFragmentManager)
        }
    }

    private fun checkNetwork() {
        context?.let {
            if (!NetworkUtils.isNetworkAvailable(it)) {
                ToastUtils.showToastRes(R.string.network_error)
            }
        }
    }

    /**
     * With three URLs and initPosition 1, this builds three views, loads page 1 and sets the
     * indicator to "2/3". The listener is added after currentItem is set, so the first page is
     * loaded only by the explicit loadImage call. Other pages load when onPageSelected fires.
     */
    private fun initViewPager2() {
        imageUrls.forEach {
            val photoView = createPhotoView()

            photoViews.add(photoView)
        }

        requireView().findViewById<RtlViewPager>(R.id.vp_image).adapter = ViewPagerRecyclerViewAdapter(photoViews)
        requireView().findViewById<RtlViewPager>(R.id.vp_image).currentItem = currentPosition
        loadImage(currentPosition)
        if (imageUrls.size == 1) {
            requireView().findViewById<TextView>(R.id.tv_indicator).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_indicator).text = String.format("%s/%s", currentPosition + 1, imageUrls.size)
        requireView().findViewById<RtlViewPager>(R.id.vp_image).addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                LogFacade.info(TAG, "initViewPager() onPageSelected() position: $position")
                loadImage(position)
                requireView().findViewById<TextView>(R.id.tv_indicator).text = String.format("%s/%s", position + 1, imageUrls.size)
            }
        })
    }

    /**
     * Returns early when there are no views or URLs. It shows the overlay only for exactly one URL
     * whose check flag is false. It opens the loading dialog on every call when needShowLoading is
     * set, then loads the bitmap at screen size.
     */
    private fun loadImage(position: Int) {
        if (photoViews.size == 0 || imageUrls.size == 0) {
            return
        }

        if (imageUrls.size == 1 && checkPass == false) {
            requireView().findViewById<FrameLayout>(R.id.fl_mongo_layer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_check_unpass_notice).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_mongo_layer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_check_unpass_notice).visibility = View.GONE
        }

        if (needShowLoading) {
            LoadingDialogUtil.show(context)
        }

        if (FP.isEmpty(thumbnailUrls)) {
            // An out-of-range position returns here, before the view is enabled below.
            if (position >= photoViews.size || position >= imageUrls.size) {
                return
            }
            val url = imageUrls[position]
            GlideUtilsKt.loadBitmap(context, url, ScreenUtils.getWidth(), ScreenUtils.getHeight(), object : GlideUtilsKt.IImageCallBack<Bitmap?> {
                override fun onLoadSucceeded(resource: Bitmap?) {
                    // Callbacks can arrive after the fragment is detached, so each one returns
                    // early unless the fragment is still added.
                    if (!isAdded) {
                        return
                    }
                    LoadingDialogUtil.dismiss(context)
                    setPhotoViewImageDrawable(photoViews[position], resource)
                }

                override fun onLoadFailed() {
                    if (!isAdded) {
                        return
                    }
                    LoadingDialogUtil.dismiss(context)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            }, false)
        } else {
            // 先显示缩略图，成功后再加载原图
            val thumbUrl = thumbnailUrls[position]
            GlideUtilsKt.loadBitmap(context, thumbUrl, ScreenUtils.getWidth(), ScreenUtils.getHeight(), object : GlideUtilsKt.IImageCallBack<Bitmap?> {
                override fun onLoadSucceeded(resource: Bitmap?) {
                    if (!isAdded) {
                        return
                    }
                    LoadingDialogUtil.dismiss(context)
                    // Both lists are bounds-checked because the position here came from indexing
                    // thumbnailUrls.
                    if (position < photoViews.size && position < imageUrls.size) {
                        setPhotoViewImageDrawable(photoViews[position], resource)
                        val url = imageUrls[position]
                        // The full-size bitmap replaces the thumbnail in the same view once it
                        // arrives; a failure leaves the thumbnail in place.
                        GlideUtilsKt.loadBitmap(context, url, ScreenUtils.getWidth(), ScreenUtils.getHeight(), object : GlideUtilsKt.IImageCallBack<Bitmap?> {
                            override fun onLoadSucceeded(resource: Bitmap?) {
                                if (!isAdded) {
                                    return
                                }
                                setPhotoViewImageDrawable(photoViews[position], resource)
                            }

                            override fun onLoadFailed() {
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                                // When the full-size target is cleared, the view drops its bitmap;
                                // the bounds check covers lists emptied in onDestroy.
                                if (position >= 0 && photoViews.isNotEmpty() && position < photoViews.size) {
                                    photoViews[position].setImageDrawable(null)
                                }
                            }
                        }, false)
                    }
                }

                override fun onLoadFailed() {
                    // A failed thumbnail only closes the loading dialog; no full-size load is
                    // tried.
                    LoadingDialogUtil.dismiss(context)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            }, false)
        }
        // The view is enabled and made tap-to-dismiss as soon as the load starts, before any
        // bitmap arrives.
        photoViews[position].enable()
        photoViews[position].setOnClickListener {
            dismiss()
        }
    }

    /**
     * An earlier fragment with the same tag is removed in the same transaction that adds this one.
     * commitAllowingStateLoss lets this run after the activity has saved its state, and any
     * exception is printed rather than thrown.
     */
    fun show(manager: FragmentManager) {
        try {
            val prev = manager.findFragmentByTag(TAG)
            val ft = manager.beginTransaction()
            if (prev != null) {
                ft.remove(prev)
            }
            if (isAdded) {
                return
            }

            ft.add(this, TAG)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns this so the call can be chained before show.
     */
    fun setNeedShowLoading(needShowLoading: Boolean): ImageDetailDialog {
        this.needShowLoading = needShowLoading
        return this
    }

    /**
     * Called once per URL, using the fragment's current context.
     */
    protected fun createPhotoView(): PhotoView {
        return PhotoView(context)
    }

    /**
     * The bitmap is set after a 50 ms delay, and isAdded is checked again when the delayed block
     * runs. The block closes the loading dialog again, which also covers full-size loads in the
     * thumbnail path whose callback does not close it. Errors raised while posting are logged.
     */
    fun setPhotoViewImageDrawable(photoView: PhotoView, bitmap: Bitmap?) {
        TryCatchUtils.tryCatch({
            photoView.postDelayed({
                if (isAdded) {
                    LoadingDialogUtil.dismiss(context)
                    photoView.setImageBitmap(bitmap)
                }
            }, 50)
        }, { throwable ->
            LogFacade.info(TAG, "onResourceReady() error is: $throwable")
        })
    }
}

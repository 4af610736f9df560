/*
 * Passes every media sample downstream unchanged while exchanging Android Handler messages with a
 * source side. Each SourceFilterParam in mFilterInfo.params supplies a source handler, the current
 * video path, a path list and time ranges. setupHandler runs on every sample and pulls these
 * params, then accumulates the first time ranges. On a later call, once a source handler exists,
 * it creates a callback handler and sends it as message 2. Replies reach handleSourceMessage: 0
 * brings time ranges, and 3 marks the source ready and sends the path list as message 1.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalsaza.gpuimagefilter.param.FilterParam;
import com.zalsaza.gpuimagefilter.param.SourceFilterParam;
import com.zalsaza.gpuimagefilter.utils.FilterUtils;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.toolbox.gles.utils.GlErrorUtils;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SourceCompositorFilter extends FilterBase {
    public ArrayList<String> videoPaths = null;
    public String videoPath = null;
    /**
     * Index of the last entry in videoPaths that ends with the current file name; -1 until a match
     * is found.
     */
    public int videoIndex = -1;
    public Handler sourceHandler = null;
    public LinkedHashMap<String, TimeRange> sourceTimeRanges = null;
    public Handler callbackHandler = null;
    /**
     * Gates notifyVideoPaths; set by the first accumulated time ranges in setupHandler or by
     * message 3.
     */
    public boolean sourceReady = false;


    @TargetApi(16)
    @Override
    public void destroy() {
        GlErrorUtils.checkGlError("destroy start");
        super.destroy();
        GlErrorUtils.checkGlError("destroy end");

        // Dropping all pending messages stops a queued message 0 or 3 from reaching this filter
        // after teardown.
        if(callbackHandler != null) {
            callbackHandler.removeCallbacksAndMessages(null);
            callbackHandler = null;
        }
        if (sourceHandler != null) {
            sourceHandler.removeCallbacksAndMessages(null);
            sourceHandler = null;
        }
        videoIndex = -1;
        if (videoPaths != null) {
            videoPaths.clear();
        }
        videoPaths = null;

        if(sourceTimeRanges != null) {
            sourceTimeRanges.clear();
            sourceTimeRanges = null;
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample sample, Object param) {
        setupHandler();
        if (videoPaths != null && getSourceHandler() != null) {
            deliverToDownStream(sample);
        } else {
            deliverToDownStream(sample);
        }
        return true;
    }

    @Override
    public void updateParams() {
        // Every param is cast to SourceFilterParam, so any other param type throws
        // ClassCastException.
        for (Map.Entry<Integer, FilterParam> item : mFilterInfo.params.entrySet()) {
            SourceFilterParam param = (SourceFilterParam) item.getValue();
            applyFilterParam(param);
        }
    }

    public void setupHandler() {
        // Params are re-read on each call until a source handler exists and the source is ready.
        if(getSourceHandler() == null || !sourceReady)
        {
            Logger.info("SwitchSource", "SourceCompositorFilter processMediaSample mSourceHandler " + getSourceHandler() + " mCurVideoIndex " + videoIndex + " mCurVideoPath " + videoPath);
            updateParams();
            for (Map.Entry<Integer, FilterParam> item : mFilterInfo.params.entrySet()) {
                SourceFilterParam param = (SourceFilterParam) item.getValue();
                if(!sourceReady) {
                    if (param.timeRanges != null && sourceTimeRanges == null) {
                        // Returning here skips creating the callback handler on this call; a later
                        // sample creates it.
                        applyTimeRanges(param.timeRanges);
                        sourceReady = true;
                        return;
                    }
                }
            }
        }
        if(callbackHandler == null && getSourceHandler() != null)
        {
            // Created only once; this Handler constructor binds to the calling thread's Looper, so
            // that thread must have one.
            callbackHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    return SourceCompositorFilter.this.handleSourceMessage(msg);
                }
            });

            // message 2 hands the callback handler over to the source side
            getSourceHandler().sendMessage(getSourceHandler().obtainMessage(2, callbackHandler));
        }
    }

    public void applyTimeRanges(LinkedHashMap<String, TimeRange> timeRanges) {
        sourceTimeRanges = FilterUtils.accumulateRanges(timeRanges);
        updateParams();
    }

    public final void notifyVideoPaths() {
        // Nothing is sent while the videoPaths list is null or empty.
        if(getSourceHandler() != null && videoPaths != null && !videoPaths.isEmpty() && sourceReady) {
            Bundle data = new Bundle();
            saveVideoPaths(data);
            getSourceHandler().sendMessage(getSourceHandler().obtainMessage(1, data));
        }
    }

    public boolean handleSourceMessage(Message msg) {
        switch (msg.what) {
            // 0: new time ranges from the source side
            case 0:
                // msg.obj must be a LinkedHashMap of name to TimeRange, and the map is emptied
                // after applyTimeRanges uses it.
                LinkedHashMap<String, TimeRange> timeRanges = (LinkedHashMap<String, TimeRange>) msg.obj;
                applyTimeRanges(timeRanges);
                timeRanges.clear();
                break;

            // 3: source is ready, send the video paths back
            case 3:
                sourceReady = true;
                notifyVideoPaths();
                break;

            default:
                break;
        }
        return false;
    }

    public void applyFilterParam(SourceFilterParam param) {
        if(param == null)
            return;

        // Copied from each param in turn, so the last param visited sets the op type.
        mOPType = param.opType;

        if(param.getHandler() != null){
            // Taken once and then cleared on the param, so later passes over that param leave
            // sourceHandler unchanged.
            sourceHandler = param.getHandler();
            param.setHandler(null);
        }

        if (param.getVideoPath() != null) {
            videoPath = param.getVideoPath();
        }

        if (param.videoPaths != null) {
            videoPaths = param.videoPaths;

        }
        if (videoPaths != null && videoPath != null) {
            // The target keeps its leading slash, so "/a/b/clip.mp4" gives "/clip.mp4", which
            // "/x/clip.mp4" matches; with no slash, lastIndexOf gives -1 and substring throws.
            String target = videoPath.substring(videoPath.lastIndexOf("/"));
            int index = 0;
            // There is no break, so a later match overwrites an earlier one; with no match,
            // videoIndex keeps its previous value.
            for (String value : videoPaths) {
                if (value.endsWith(target)) {
                    videoIndex = index;
                }
                index++;
            }
        }
    }

    public Handler getSourceHandler() {
        return sourceHandler;
    }

    @Override
    public void init(Context context, int width, int height, boolean isExternalOESTexture, int externalOESTextureID) {
        super.init(context, width, height, isExternalOESTexture, externalOESTextureID);
    }

    public void saveVideoPaths(Bundle data) {

        // Stored under "VIDEO_PATHS" in the Bundle that notifyVideoPaths sends as message 1.
        data.putStringArrayList("VIDEO_PATHS", videoPaths);
    }

}

/*
 * Wraps a native lookup-table filter held in the OrangeFilter context. init creates the filter and
 * stores its id. updateParams pushes the table path and intensity from each param entry.
 * processMediaSample renders the input texture into this filter's texture, then calls swapTexture
 * or drawToFrameBuffer depending on mFBOReuse, and passes the sample downstream. destroy releases
 * the native filter and resets the id.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.orangefilter.OrangeFilter;
import com.zalsaza.gpuimagefilter.param.FilterParam;
import com.zalsaza.gpuimagefilter.param.LookupTableParam;
import com.zalsaza.toolbox.gles.utils.GlErrorUtils;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.Map;

public class LookupTableFilter extends FilterBase {

    /**
     * Starts unset (NaN), so the first incoming intensity is always pushed.
     */
    public float intensity = Float.NaN;
    /**
     * Path last sent to the native filter; because it starts null, the first non-null path from
     * params is always applied.
     */
    public String lastLookupTable = null;

    public LookupTableFilter() {
        setFrameBufferReuse(true);
    }

    @Override
    public String getFilterName() {
        return "OFLookupTableFilter";
    }

    @Override
    public void destroy() {
        GlErrorUtils.checkGlError("destroy start");
        super.destroy();
        // -1 marks "no native filter", so a repeated destroy skips the native call.
        if (mFilterId != -1) {
            OrangeFilter.destroyFilter(mOFContext, mFilterId);
            mFilterId = -1;
        }
        GlErrorUtils.checkGlError("destroy end");
        Logger.log("OFLookupTableFilter", "destroy");
    }

    @Override
    public void init(Context context, int maxJobWidth, int maxJobHeight, boolean bMultiInput, int regionCount) {
        GlErrorUtils.checkGlError("init start");
        super.init(context, maxJobWidth, maxJobHeight, bMultiInput, regionCount);
        // The returned id is the target of every later applyFilter, setLookupTable and param call.
        mFilterId = OrangeFilter.createFilter(mOFContext, "LookUpTableFilter");
        GlErrorUtils.checkGlError("init end");
        Logger.log("OFLookupTableFilter", "init outputWidth=" + maxJobWidth + " outputHeight=" + maxJobHeight);
    }

    @Override
    public boolean processMediaSample(YYMediaSample inputTex, Object sceneAni) {
        OrangeFilter.applyFilter(mOFContext, mFilterId, inputTex.mTextureId, GLES20.GL_TEXTURE_2D, mTexture.getTextureId(), GLES20.GL_TEXTURE_2D,
                0, 0, mOutputWidth, mOutputHeight, null);
        if(mFBOReuse)
        {
            super.swapTexture(inputTex);
        }else{
            super.drawToFrameBuffer(inputTex);
        }
        deliverToDownStream(inputTex);
        return true;
    }

    @Override
    public void updateParams() {
        for (final Map.Entry<Integer, FilterParam> entry : mFilterInfo.params.entrySet()) {
            FilterParam fp = entry.getValue();
            // Assumes every param entry is a LookupTableParam; any other type throws
            // ClassCastException here.
            LookupTableParam ltp = (LookupTableParam) fp;
            // 设置路径
            if (ltp.path != null && !ltp.path.equals(lastLookupTable)) {
                lastLookupTable = ltp.path;
                OrangeFilter.setLookupTable(mOFContext, mFilterId, lastLookupTable);
                Logger.log("OFLookupTableFilter", "updateParams setLookupTable: " + lastLookupTable);
            }

            // 设置强度
            if (intensity != ltp.intensity) {
                intensity = ltp.intensity < 0 ? 0 : ltp.intensity;

                // map the normalized intensity onto the filter's parameter range
                OrangeFilter.OF_Paramf param = new OrangeFilter.OF_Paramf();
                OrangeFilter.getFilterParamfData(mOFContext, mFilterId, 0, param);
                // Linear map onto the native range, e.g. min 0, max 2, intensity 0.25 gives 0.5;
                // values above 1 are not clamped and go past maxVal.
                float oldIntensity = param.minVal + (param.maxVal - param.minVal) * intensity;
                OrangeFilter.setFilterParamf(mOFContext, mFilterId, 0, oldIntensity);

                Logger.log("OFLookupTableFilter", "updateParams intensityParam: " + intensity);
            }
        }
    }
}

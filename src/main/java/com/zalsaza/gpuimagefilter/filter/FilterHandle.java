/*
 * Wraps one session id and forwards each filter operation to the process-wide FilterCenter
 * singleton, passing that id as the last argument. An id of -1 marks an invalid handle: every
 * method then skips FilterCenter and returns -1, false or null, or does nothing. The handle keeps
 * no other state, so FilterInfo and FilterParam objects are fetched again from FilterCenter on
 * each call. getFilterParams goes through getFilterInfo, and getFilterConfig builds on
 * getFilterParams.
 */
package com.zalsaza.gpuimagefilter.filter;

import com.zalsaza.gpuimagefilter.param.FilterParam;
import com.zalsaza.gpuimagefilter.utils.FilterConfigBuilder;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;
import com.zalsaza.gpuimagefilter.utils.IFilterInfoListener;
import com.zalsaza.toolbox.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/*
* 滤镜句柄
* */
public class FilterHandle {

    /**
     * Session id passed to FilterCenter on every call, where -1 means the handle is invalid. The
     * field is public and mutable, so changing it sends all later calls to another session.
     */
    public int filterId;

    public FilterHandle(int id){
        filterId = id;
    }

    public void releaseFilter(){
        if(filterId != -1){
            // Drops the whole batch of filters registered under this session id.
            FilterCenter.getInstance().removeFilterBatch(filterId);
        }
    }

    public void addFilterInfoListener(IFilterInfoListener listener){
        if(filterId != -1){
            FilterCenter.getInstance().addFilterInfoListener(listener, filterId);
        }
    }


    /**
     * @param level 分层
     * @param type 分类
     * @return id 滤镜标识id, 句柄无效时为 -1
     */

    public int queryFilterId(int level, String type){
        if(filterId != -1){
            // Delegates to FilterCenter.addFilter and returns whatever id it hands back unchanged.
            return FilterCenter.getInstance().addFilter(level,type, filterId);
        }
        return -1;
    }

    /**
     * @param level 分层
     * @param pos 位置
     * @param filterParam 滤镜参数
     * @return true 确认成功
     */
    public boolean applyFilterParam(int level, int pos, FilterParam filterParam){
        if(filterId != -1){
            // The trailing true is passed through to FilterCenter.modifyFilter together with the
            // level, position and parameter object.
            return FilterCenter.getInstance().modifyFilter(level, pos, filterParam, filterId, true);
        }
        return false;
    }

    public void clearFilter(){
        if(filterId != -1){
            FilterCenter.getInstance().clearActions(filterId);
        }
    }

    /**
     * 根据字符串添加滤镜
     * @param filterStr 滤镜效果的标识
     * @return List<Integer> 滤镜的id, 句柄无效时为 null
     */
    public List<Integer> getFilterIds(String filterStr, boolean loop){
        if(filterId != -1){
            // The string and loop flag go unchanged to FilterCenter.addFiltersFromString, and its
            // id list is returned as is.
            return FilterCenter.getInstance().addFiltersFromString(filterStr, filterId, loop);
        }
        return null;
    }

    public void resetFilter(){
        if(filterId != -1){
            FilterCenter.getInstance().restoreActions(filterId);
        }
    }

    /**
     * @param level 分层
     * @param type 分类
     * @param pos 位置
     * @return id 滤镜标识id, 句柄无效时为 -1
     */
    public int queryFilterValue(int level, String type, int pos){
        if(filterId != -1){
            return FilterCenter.getInstance().addFilterAt(level, type, pos, filterId);
        }
        return -1;
    }


    /**
     * 插入FilterParam信息, 返回的id同时写入 filterParam
     * @param pos 插入位置
     * @param filterParam 滤镜参数
     * @return id 滤镜标识id
     */
    public int insertFilterParam(int pos, FilterParam filterParam){
        if(filterId != -1){
            // The id is written back into the caller's FilterParam before being returned, so the
            // object carries its filter id afterwards. On an invalid handle nothing is written and
            // only -1 is returned.
            filterParam.filterId = FilterCenter.getInstance().addFilterWithParam(pos, filterParam, filterId);
            return filterParam.filterId;
        }
        return -1;
    }

    /**
     * 获取滤镜
     * @param id 滤镜标识id
     * @return 滤镜
     */
    public FilterInfo getFilterInfo(Integer id){
        if(filterId != -1){
            return FilterCenter.getInstance().getFilter(id, filterId);
        }
        return null;
    }

    /**
     *  增加filterParam
     * @param level 分层
     * @param filterParam 滤镜参数
     * @return 滤镜id 标识
     */
    public int appendFilterParam(int level, FilterParam filterParam){
        if(filterId != -1){
            // As in insertFilterParam, the returned id is stored on the FilterParam, but here
            // FilterCenter places the filter by level through addFilterOrdered rather than at a
            // position.
            filterParam.filterId = FilterCenter.getInstance().addFilterOrdered(level,filterParam, filterId);
            return filterParam.filterId;
        }
        return -1;
    }

    /**
     * 获取当前滤镜Actions配置, 只包含第一个参数已启用的滤镜
     */
    public String getFilterConfig(){
        if(filterId != -1) {
            FilterConfigBuilder filterConfigBuilder = new FilterConfigBuilder();
            // A null list leaves the builder empty, so the built config then holds no filters.
            ArrayList<FilterInfo> list = FilterCenter.getInstance().getFilterList(filterId);
            if (list != null) {
                ListIterator<FilterInfo> iterator = list.listIterator();
                while (iterator.hasNext()) {
                    FilterInfo filter = iterator.next();
                    if (filter != null) {
                        try {
                            // Only the first parameter decides inclusion. If getFilterParams
                            // returns null or an empty list, the access throws, the catch logs it
                            // and the filter is skipped. A null or disabled first entry skips the
                            // filter silently.
                            List<FilterParam> result = getFilterParams(filter.filterId);
                            FilterParam mPara = result.get(0);
                            if(mPara != null && mPara.enabled){
                                filterConfigBuilder.addFilterInfo(filter);
                            }
                        } catch (Exception e) {
                            Logger.error(this, "getFilterConfig exception:" + e.getMessage());
                        }
                    }
                }
            }

            String ret = filterConfigBuilder.build();
            // The logged count is the number of filters the builder accepted, not the size of the
            // session list.
            Logger.info(this, "getFilterConfig: filter num of this session=" + filterConfigBuilder.filterInfoList.size());
            return ret;
        }
        return null;
    }

    public boolean isFilterEnabled(int filterId){
        if(this.filterId != -1){
            return FilterCenter.getInstance().removeFilter(filterId, this.filterId);
        }
        return false;
    }

    /**
     * @param filterId 滤镜标识id
     * @return 滤镜参数列表
     */
    public List<FilterParam> getFilterParams(int filterId){
        if(this.filterId != -1){
            // Returns null both for an invalid handle and when FilterCenter has no FilterInfo for
            // this id.
            FilterInfo info = getFilterInfo(filterId);
            if(info != null) {
                return info.getFilterParameters();
            }
        }
        return null;
    }

    public int getFilterId() {
        return filterId;
    }
}

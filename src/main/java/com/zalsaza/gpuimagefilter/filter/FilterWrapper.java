/*
 * Holds a FilterHandle from the FilterCenter singleton, made from default parameters or from a
 * given filter id, and forwards id and resource calls to that handle.
 */
package com.zalsaza.gpuimagefilter.filter;

public class FilterWrapper {
    public FilterHandle filter;
    public FilterWrapper(){
        filter = FilterCenter.getInstance().createDefaultParams();
    }

    public FilterWrapper(int filterId){
        filter = FilterCenter.getInstance().createParams(filterId);
    }

    public int getFilterId(){
        return filter.getFilterId();
    }
    public void setResource(String resource){
        filter.getFilterIds(resource,true);
    }
}

/*
 * For each video sample, picks the filter ids that apply at its timestamp, records them on the
 * sample and passes it downstream. addFilterId looks each id up in session 0 of the FilterLookup
 * and files it by its FilterInfo type. Type "-1" goes to a flat list in which every active filter
 * applies, and any other type gets its own list from which only one filter applies per sample. A
 * filter is active when some param in its paramMap is enabled and its time window covers the
 * timestamp. Both kinds of list are scanned newest-first.
 */
package com.zalsaza.gpuimagefilter.filter;

import com.zalsaza.gpuimagefilter.param.FilterParam;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;
import com.zalsaza.gpuimagefilter.utils.FilterLookup;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoFilterSelector extends FilterBase {

    /**
     * Maps a type name to the ids registered under it. HashMap iteration order leaves unspecified
     * the order in which types add their ids to a sample.
     */
    public Map<String, List<Integer>> filterIdsByType = new HashMap<>();
    public List<Integer> untypedFilterIds = new ArrayList<>();
    public FilterLookup<Integer, FilterBase> filterLookup;
    public static final Integer defaultSession = 0;

    public VideoFilterSelector(FilterLookup<Integer, FilterBase> filterLookup){
        this.filterLookup = filterLookup;
    }

    @Override
    public boolean processMediaSample(YYMediaSample sample, Object userdata){
        // A fresh list replaces whatever the sample held, so ids set upstream are dropped, and
        // untyped matches come first.
        sample.mApplyFilterIDs = new ArrayList<>(matchAllFilters(sample.mTimestampMs, untypedFilterIds));

        int filterID = -1;
        for(List<Integer> idList : filterIdsByType.values()){
            filterID = matchFirstFilter(sample.mTimestampMs, idList);
            if(filterID != -1){
                sample.mApplyFilterIDs.add(filterID);
            }
        }

        deliverToDownStream(sample);
        return true;
    }

    public void addFilterId(int filterIdToAdd){
        FilterBase filterBase = filterLookup.get(filterIdToAdd,  defaultSession);
        if(filterBase == null || filterBase.getFilterInfo() == null){
            Logger.warn("VideoFilterSelector","addFilterID is null");
            return;
        }

        // Adding the same id twice stores it twice, since both stores are plain ArrayLists.
        if(filterBase.getFilterInfo().filterType.equals("-1")){
            untypedFilterIds.add(filterIdToAdd);
        }else if(!filterIdsByType.containsKey(filterBase.getFilterInfo().filterType)) {
            List<Integer> newList = new ArrayList<>();
            newList.add(filterIdToAdd);
            filterIdsByType.put(filterBase.getFilterInfo().filterType, newList);
        }else{
            filterIdsByType.get(filterBase.getFilterInfo().filterType).add(filterIdToAdd);
        }

    }

    public void removeFilterId(int filterIdToRemove){
        FilterBase filterBase = filterLookup.get(filterIdToRemove, defaultSession);
        if(filterBase == null || filterBase.getFilterInfo() == null){
            Logger.warn("VideoFilterSelector","removeFilterID is null");
            return;
        }
        // The lookup must return the same type as when the id was added, or the id stays in its
        // old list.
        if(filterIdsByType.containsKey(filterBase.getFilterInfo().filterType)){
            // Integer.valueOf selects List.remove(Object). Passing the int would call
            // remove(index) and drop the wrong element or throw. Only the first occurrence is
            // removed.
            filterIdsByType.get(filterBase.getFilterInfo().filterType).remove(Integer.valueOf(filterIdToRemove));
        }
        if(untypedFilterIds.contains(filterIdToRemove)){
            untypedFilterIds.remove(Integer.valueOf(filterIdToRemove));
        }
    }

    /**
     * An id is added once for each matching param entry, so a filter with two active params
     * appears twice. Results come in reverse registration order.
     */
    public List<Integer> matchAllFilters(long timestamp, List<Integer> ids){
        List<Integer> result = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; -- i) {
            int id = ids.get(i);
            FilterBase filter = filterLookup.get(id, defaultSession);
            if (filter == null) {
                continue;
            }

            FilterInfo filterInfo = filter.getFilterInfo();
            if (filterInfo == null || filterInfo.paramMap == null || filterInfo.paramMap.isEmpty()) {
                continue;
            }

            for (Map.Entry<Integer, FilterParam> integerFilterParamEntry : filterInfo.paramMap.entrySet()) {
                FilterParam filterParam = integerFilterParamEntry.getValue();
                long startTime = filterParam.startTime;
                long endTime = filterParam.endTime;
                if (filterParam.enabled && isInTimeRange(startTime, endTime, timestamp)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    public int matchFirstFilter(long timestamp, List<Integer> ids){
        // Scanning from the end returns the most recently added active id. The result is -1 when
        // none match, which the caller treats as no filter for this type.
        for (int i = ids.size() - 1; i >= 0; -- i) {
            int id = ids.get(i);
            FilterBase filter = filterLookup.get(id, defaultSession);
            if (filter == null) {
                continue;
            }

            FilterInfo filterInfo = filter.getFilterInfo();
            if (filterInfo == null || filterInfo.paramMap == null || filterInfo.paramMap.isEmpty()) {
                continue;
            }

            for (Map.Entry<Integer, FilterParam> integerFilterParamEntry : filterInfo.paramMap.entrySet()) {
                FilterParam filterParam = integerFilterParamEntry.getValue();
                long startTime = filterParam.startTime;
                long endTime = filterParam.endTime;
                if (filterParam.enabled && isInTimeRange(startTime, endTime, timestamp)) {
                    return id;
                }
            }
        }
        return -1;
    }


    // start_time 与 end_time 均为 -1 时不限时间
    public final boolean isInTimeRange(long start_time, long end_time, float presentation_time) {
        // Both ends are inclusive: with start 1000 and end 2000, timestamps 1000 and 2000 pass and
        // 2001 fails. Only the pair (-1, -1) means unbounded, while start -1 with end 5000 is an
        // ordinary window. The long timestamp is compared as a float.
        return ((start_time == -1) && (end_time == -1))
                || ((presentation_time >= start_time) && (presentation_time <= end_time));
    }

}

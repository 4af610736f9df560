package com.zalsaza.gpuimagefilter.filter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalsaza.api.config.SdkConfig;
import com.zalsaza.common.StatusManager;
import com.zalsaza.gpuimagefilter.param.BasketBallParam;
import com.zalsaza.gpuimagefilter.param.BlurParam;
import com.zalsaza.gpuimagefilter.param.ChannelParam;
import com.zalsaza.gpuimagefilter.param.ColorTableFilterParameter;
import com.zalsaza.gpuimagefilter.param.CivilizationParam;
import com.zalsaza.gpuimagefilter.param.CurveParam;
import com.zalsaza.gpuimagefilter.param.DoubleColorTableFilterParameter;
import com.zalsaza.gpuimagefilter.param.EdgeParam;
import com.zalsaza.gpuimagefilter.param.FilterParam;
import com.zalsaza.gpuimagefilter.param.GameParam;
import com.zalsaza.gpuimagefilter.param.HueParam;
import com.zalsaza.gpuimagefilter.param.IntrinsicsParam;
import com.zalsaza.gpuimagefilter.param.JsonParam;
import com.zalsaza.gpuimagefilter.param.LookupTableParam;
import com.zalsaza.gpuimagefilter.param.MaskParam;
import com.zalsaza.gpuimagefilter.param.PassthroughParam;
import com.zalsaza.gpuimagefilter.param.PressedMergedVideoFilterParameter;
import com.zalsaza.gpuimagefilter.param.RepeatSegmentParam;
import com.zalsaza.gpuimagefilter.param.ResourceParam;
import com.zalsaza.gpuimagefilter.param.SaturationParam;
import com.zalsaza.gpuimagefilter.param.SharpenParam;
import com.zalsaza.gpuimagefilter.param.TextureParam;
import com.zalsaza.gpuimagefilter.param.TimestampParam;
import com.zalsaza.gpuimagefilter.param.VideoResizeParam;
import com.zalsaza.gpuimagefilter.param.VignetteParam;
import com.zalsaza.gpuimagefilter.utils.ClassPair;
import com.zalsaza.gpuimagefilter.utils.FilterCallback;
import com.zalsaza.gpuimagefilter.utils.FilterConfigBuilder;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;
import com.zalsaza.gpuimagefilter.utils.FilterLookup;
import com.zalsaza.gpuimagefilter.utils.FilterLookup.FilterResult;
import com.zalsaza.gpuimagefilter.utils.FilterStore;
import com.zalsaza.gpuimagefilter.utils.FilterUtils;
import com.zalsaza.gpuimagefilter.utils.FrameSet;
import com.zalsaza.gpuimagefilter.utils.IFilterInfoListener;
import com.zalsaza.gpuimagefilter.utils.IdGenerator;
import com.zalsaza.gpuimagefilter.utils.QueryRequireSkillListener;
import com.zalsaza.gpuimagefilter.utils.TimedFrame;
import com.zalsaza.gpuimagefilter.utils.TimestampGenerator;
import com.zalsaza.gpuimagefilter.utils.TimestampIndex;
import com.zalsaza.mediafilters.RepeatSegmentFilter;
import com.zalsaza.mediafilters.VideoResizeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilterCenter {

    public HashMap<Integer,FilterCallback> handlers;

    public static class ObserverEntry {
        public FilterObserverInterface observer;

        public Handler handler = null;

        public ObserverEntry(FilterObserverInterface o) {
            observer = o;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            // Entries are equal when they wrap the same observer instance, compared by identity,
            // whatever their handler. removeObserver relies on this to find an entry with a
            // freshly built ObserverEntry.
            if (observer != ((ObserverEntry)obj).observer) return false;
            return true;
        }
    };

    /**
     * Maps a group id to its observers. CopyOnWriteArrayList lets the notify loops iterate while
     * observers are added or removed.
     */
    public ConcurrentHashMap<Integer, CopyOnWriteArrayList<ObserverEntry>> observers = new ConcurrentHashMap<>();

    public void addObserver(FilterObserverInterface observer, Looper l, int group) {
        if (observer == null) {
            return;
        }
        final ObserverEntry entry = new ObserverEntry(observer);
        // null looper means the handler messages should run on main thread.
        if (l == null) {
           l = Looper.getMainLooper();
        }
        // Each observer gets its own Handler. Callbacks therefore run later, on that observer's
        // looper, not on the thread that called notify.
        entry.handler = new Handler(l, null){

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what)
                {
                    case MESSAGE_ADD: {
                        // The sender puts highInt(token) in arg1 and lowInt(token) in arg2, so
                        // this case rebuilds the token with pack(arg2, arg1). Every case below
                        // repacks the same way, and all of them must stay in step with the notify
                        // methods and with the parameter order of FilterUtils.pack.
                        long token = FilterUtils.pack(msg.arg2, msg.arg1);
                        FilterInfo info = (FilterInfo)msg.obj;
                        entry.observer.onFilterAdd(info, token);
                    }
                        break;
                    case MESSAGE_ADD_BATCH:
                        entry.observer.onFilterBatchAdd(
                                (ArrayList<FilterInfo>)msg.obj,
                                FilterUtils.pack(msg.arg2, msg.arg1));
                        break;
                    case MESSAGE_MODIFY: {
                        long token = FilterUtils.pack(msg.arg2, msg.arg1);
                        FilterInfo info = (FilterInfo)msg.obj;
                        entry.observer.onFilterModify(info, token, true);
                    }
                        break;
                    case MESSAGE_MODIFY_BATCH:
                        entry.observer.onFilterBatchModify(
                                (ArrayList<FilterInfo>)msg.obj,
                                FilterUtils.pack(msg.arg2, msg.arg1));
                        break;
                    case MESSAGE_MODIFY_SILENTLY: {
                        long token = FilterUtils.pack(msg.arg2, msg.arg1);
                        FilterInfo info = (FilterInfo)msg.obj;
                        entry.observer.onFilterModify(info, token, false);
                    }
                        break;
                    case MESSAGE_REMOVE:
                        entry.observer.onFilterRemove(
                                (Integer)msg.obj,
                                FilterUtils.pack(msg.arg2, msg.arg1));
                        break;
                    case MESSAGE_REMOVE_BATCH:
                        entry.observer.onFilterBatchRemove(
                                (ArrayList<Integer>)msg.obj,
                                FilterUtils.pack(msg.arg2, msg.arg1));
                        break;
                    case MESSAGE_CLEAR_CACHE:
                        entry.observer.onCacheClear();
                        break;
                    case MESSAGE_REQUIRE_SKILL_QUERY: {
                        FilterQueryPayload payload = (FilterQueryPayload)msg.obj;
                        entry.observer.onFilterRequireSkillQuery(payload.filter, FilterUtils.pack(msg.arg2, msg.arg1), payload.skillListener);
                    }
                        break;
                    case  MESSAGE_CLEAR_ACTIONS: {
                        entry.observer.onFilterClearActions(FilterUtils.pack(msg.arg2, msg.arg1));
                    }
                        break;
                    case  MESSAGE_RESTORE_ACTIONS: {
                        entry.observer.onFilterRestoreActions(FilterUtils.pack(msg.arg2, msg.arg1));
                    }
                        break;
                    case MESSAGE_RESTART: {
                        // MESSAGE_RESTART expects an Integer group id as msg.obj.
                        entry.observer.onFilterRestart(
                                (Integer)msg.obj,
                                FilterUtils.pack(msg.arg2, msg.arg1));
                    }
                    break;

                    // Unknown message codes are ignored.
                    default:
                        break;
                }
            }
        };
        // Reads the list without the lock first. The re-read inside the lock makes two concurrent
        // first adds for a new group share one list.
        CopyOnWriteArrayList<ObserverEntry> list = observers.get(group);
        synchronized (this) {
            if (list == null || observers.get(group) != list) {
                list = observers.get(group);
                if (list == null) {
                    list = new CopyOnWriteArrayList<ObserverEntry>();
                    observers.put(group, list);
                }
            }
            // The observer is not checked against the existing entries. Adding it twice makes it
            // receive every message twice.
            list.add(entry);
        }
    }

    public void removeObserver(FilterObserverInterface observer, int group) {
        if (observer != null) {
            CopyOnWriteArrayList<ObserverEntry> list = observers.get(group);
            if(list != null) {
                synchronized (this) {
                    ObserverEntry entry = new ObserverEntry(observer);
                    // CopyOnWriteArrayList.remove drops only the first matching entry. A group
                    // whose list becomes empty is removed from the map.
                    list.remove(entry);
                    if(list.isEmpty()) {
                        observers.remove(group);
                    }
                }
            }
        }
    }

    /**
     * Codes sent to observer handlers. Each must be unique and match a case in the handler's
     * switch.
     */
    private static final int MESSAGE_ADD = 1;
    private static final int MESSAGE_REMOVE = 2;
    private static final int MESSAGE_MODIFY = 3;
    private static final int MESSAGE_ADD_BATCH = 4;
    private static final int MESSAGE_REMOVE_BATCH = 5;
    private static final int MESSAGE_MODIFY_BATCH = 6;
    private static final int MESSAGE_MODIFY_SILENTLY = 7;
    private static final int MESSAGE_CLEAR_CACHE = 8;
    private static final int MESSAGE_REQUIRE_SKILL_QUERY = 9;
    private static final int MESSAGE_CLEAR_ACTIONS = 10;
    private static final int MESSAGE_RESTART = 11;
    private static final int MESSAGE_RESTORE_ACTIONS = 12;

    /**
     * Sends one message per observer in the group and returns before any callback runs. A group
     * with no observers is silently skipped.
     */
    public synchronized void notifyAdd(FilterInfo info, Integer group, long token) {
        CopyOnWriteArrayList<ObserverEntry> list = observers .get(group);
        if (list != null) {
            for(int i = 0; i < list.size(); ++i) {
                ObserverEntry entry = list.get(i);
                if(entry != null && entry.handler != null) {
                    entry.handler.sendMessage(
                            entry.handler.obtainMessage(MESSAGE_ADD,
                                    FilterUtils.highInt(token), FilterUtils.lowInt(token), info));
                }
            }
        }

    }

    public synchronized void notifyRemove(int filterId, Integer group, long token) {
        CopyOnWriteArrayList<ObserverEntry> list = observers .get(group);
        if (list != null) {
            for(int i = 0; i < list.size(); ++i) {
                ObserverEntry entry = list.get(i);
                if(entry != null && entry.handler != null) {
                    entry.handler.sendMessage(
                            entry.handler.obtainMessage(MESSAGE_REMOVE,
                                    FilterUtils.highInt(token), FilterUtils.lowInt(token), Integer.valueOf(filterId)));
                }
            }
        }
    }

    public synchronized void notifyAddBatch(ArrayList<FilterInfo> arr, Integer group, long token) {
        CopyOnWriteArrayList<ObserverEntry> list = observers .get(group);
        if (list != null) {
            for(int i = 0; i < list.size(); ++i) {
                ObserverEntry entry = list.get(i);
                if(entry != null && entry.handler != null) {
                    entry.handler.sendMessage(
                            entry.handler.obtainMessage(MESSAGE_ADD_BATCH,
                                    FilterUtils.highInt(token), FilterUtils.lowInt(token), arr));
                }
            }
        }
    }

    public synchronized void notifyRemoveBatch(ArrayList<Integer> arr, Integer group, long token) {
        CopyOnWriteArrayList<ObserverEntry> list = observers .get(group);
        if (list != null) {
            for(int i = 0; i < list.size(); ++i) {
                ObserverEntry entry = list.get(i);
                if(entry != null && entry.handler != null) {
                    entry.handler.sendMessage(
                            entry.handler.obtainMessage(MESSAGE_REMOVE_BATCH,
                                    FilterUtils.highInt(token), FilterUtils.lowInt(token), arr));
                }
            }
        }
    }

    public synchronized void notifyModify(FilterInfo filter, Integer group, long token) {
        CopyOnWriteArrayList<ObserverEntry> list = observers .get(group);
        if (list != null) {
            for(int i = 0; i < list.size(); ++i) {
                ObserverEntry entry = list.get(i);
                if(entry != null && entry.handler != null) {
                    entry.handler.sendMessage(
                            entry.handler.obtainMessage(MESSAGE_MODIFY,
                                    FilterUtils.highInt(token), FilterUtils.lowInt(token), filter));
                }
            }
        }
    }

    public synchronized void notifyRestoreActions(Integer group, long token) {
        CopyOnWriteArrayList<ObserverEntry> list = observers .get(group);
        if (list != null) {
            for(int i = 0; i < list.size(); ++i) {
                ObserverEntry entry = list.get(i);
                if(entry != null && entry.handler != null) {
                    entry.handler.sendMessage(
                            entry.handler.obtainMessage(MESSAGE_RESTORE_ACTIONS,
                                    FilterUtils.highInt(token), FilterUtils.lowInt(token)));
                }
            }
        }
    }

    public synchronized void notifyClearActions(Integer group, long token) {
        CopyOnWriteArrayList<ObserverEntry> list = observers .get(group);
        if (list != null) {
            for(int i = 0; i < list.size(); ++i) {
                ObserverEntry entry = list.get(i);
                if(entry != null && entry.handler != null) {
                    entry.handler.sendMessage(
                            entry.handler.obtainMessage(MESSAGE_CLEAR_ACTIONS,
                                    FilterUtils.highInt(token), FilterUtils.lowInt(token)));
                }
            }
        }
    }

    public synchronized void notifyModifySilently(FilterInfo filter, Integer group, long token) {
        CopyOnWriteArrayList<ObserverEntry> list = observers .get(group);
        if (list != null) {
            for(int i = 0; i < list.size(); ++i) {
                ObserverEntry entry = list.get(i);
                if(entry != null && entry.handler != null) {
                    entry.handler.sendMessage(
                            entry.handler.obtainMessage(MESSAGE_MODIFY_SILENTLY,
                                    FilterUtils.highInt(token), FilterUtils.lowInt(token), filter));
                }
            }
        }
    }

    public static volatile FilterCenter instance = null;


    public FilterStore<Integer, FilterInfo> filterStore  = new FilterStore<Integer, FilterInfo>();;


    /**
     * Double-checked lazy creation. The volatile field keeps other threads from seeing a partly
     * built instance.
     */
    public static FilterCenter getInstance() {
        if(instance == null) {
            synchronized (FilterCenter.class) {
                if(instance == null) {
                    instance = new FilterCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Add a filter to stage.
     * @param filterType filter type
     * @param name	name of the filter
     * @param groupId group id
     * @return id of the added filter
     */
    public int addFilter(int filterType, String name, int groupId) {
        FilterInfo info = new FilterInfo(filterType, name);
        info.timestamp = TimestampGenerator.nextTimestamp();
        // filter type 26 always gets this fixed timestamp
        if(filterType == 26) {
            // Overrides the generated timestamp. The timestamp generator is not advanced here.
            info.timestamp = 536870811;
        }
        info.filterId = IdGenerator.nextId();
        info.groupId = groupId;
        // The filter is stored before observers are told, so a callback that looks it up can find
        // it.
        long token = filterStore.storeFilter(info.filterId, info.filterType, info, groupId);
        notifyAdd(info.duplicate(), groupId, token);
        return info.filterId;
    }

    /**
     * Add a filter to stage with a specified parameter.
     * @param fitlerType filter type
     * @param filterParam	a specified parameter for the filter
     * @param groupId group id
     * @return id of the added parameter, or -1 on failure
     */
    public int addFilterWithParam(int fitlerType, FilterParam filterParam, int groupId) {
        // The new id is written into filterParam before storing, so the caller's parameter carries
        // it even when the store fails and -1 is returned.
        int id = filterParam.id = IdGenerator.nextTextureId();
        FilterResult<Integer, FilterInfo> result = filterStore.storeWithParam(fitlerType, filterParam, groupId);
        if(result.success && result.value != null) {
            // A successful store is announced as a modify of the returned filter, not as an add.
            notifyModify(result.value, groupId, result.token);
            return id;
        }
        return -1;
    }

    /**
     * Add a filter to stage with a specified parameter and specified order index.
     * @param fitlerType filter type
     * @param filterParam	a specified parameter for the filter
     * @param groupId group id
     * @return id of the added parameter, or -1 on failure
     */
    public int addFilterOrdered(int fitlerType, FilterParam filterParam, int groupId) {
        int id = filterParam.id = IdGenerator.nextTextureId();
        FilterResult<Integer, FilterInfo> result = filterStore.insertWithParam(fitlerType, filterParam, groupId);
        if(result.success && result.value != null) {
            notifyModify(result.value, groupId, result.token);
            return id;
        }
        return -1;
    }

    /**
     * Creates a default FilterHandle of given filterType.
     * @param filterType filter type
     * @return a FilterHandle of given filterType.
     */
    public FilterHandle createParams(int filterType) {
        return new FilterHandle(filterType);
    }

    /**
     * Creates default FilterHandle.
     * @return a default FilterHandle.
     */
    public FilterHandle createDefaultParams() {
        return new FilterHandle(IdGenerator.nextFrameNumber());
    }

    /**
     * modify a filter according to the parameter when {@link #addFilterWithParam(int, FilterParam, int)} was called.
     * @param filterType	filter type
     * @param id id of the filterparameter
     * @param filterParam	a parameter containing all required fields
     * @param groupId group id
     * @param majorUpdate true to notify a regular modify, false to notify a silent one
     * @return true if modify success
     */
    public boolean modifyFilter(int filterType, int id, FilterParam filterParam, int groupId, boolean majorUpdate) {
        // majorUpdate also goes to the store, and it selects between a regular and a silent
        // notification.
        FilterResult<Integer, FilterInfo> result = filterStore.modifyWithParam(filterType, id, filterParam, groupId, majorUpdate);
        if(result.success && result.value != null) {
            if(majorUpdate){
                notifyModify(result.value, groupId, result.token);
            }else{
                notifyModifySilently(result.value, groupId, result.token);
            }
            return true;
        }
        return false;
    }

    /**
     * Updates a filter parameter in the store without notifying observers.
     * @return true if the store reports success and returns a filter
     */
    public boolean modifyFilterWithoutNotify(int filterType, int id, FilterParam filterParam, int groupId) {
        // Uses updateWithParam rather than modifyWithParam and sends no notification, so observers
        // see nothing.
        FilterResult<Integer, FilterInfo> result = filterStore.updateWithParam(filterType, id, filterParam, groupId);
        return result.success && result.value != null;
    }

    /**
     * Remove a filter from stage.
     * @param id id of the filter to remove
     * @param groupId group id
     * @return true if remove succeed
     */
    public boolean removeFilter(int id, int groupId) {
        boolean ret = false;
        Integer gid = groupId;
        // The filter is looked up first because removeEntry needs its type. Nothing is notified
        // when the id is unknown or the store reports failure.
        FilterInfo info = filterStore.findFilter(id, groupId).value;
        if(info != null) {
            FilterResult<Integer, FilterInfo> result = filterStore.removeEntry(id, info.filterType, gid);
            if(result.success) {
                ret = true;
                notifyRemove(id, gid, result.token);
            }
        }
        return ret;
    }

    /**
     * Removes all group's filters.
     * @param groupId group id
     */
    public void removeFilterBatch(int groupId) {
        Integer gid = groupId;
        FilterResult<Integer, FilterInfo> result =  filterStore.removeGroup(gid);
        // Observers are notified whenever the store returns an id list, even an empty one.
        if(result.ids != null) {
            notifyRemoveBatch(result.ids, gid, result.token);
        }
    }


    /**
     * Gets all filters in specified group.
     * @param groupId group id
     * @return all filters in specified group.
     */
    public ArrayList<FilterInfo> getFilterList(int groupId) {
        return filterStore.getGroup(groupId).filters;
    }

    public FilterInfo getFilter(Integer id, int groupId) {
        FilterResult<Integer,FilterInfo> info = filterStore.findFilter(id, groupId);
        return info.value;
    }

    /**
     * Removes all filters in specified group and drops all registered handlers.
     * @param groupId group id
     */
    public void clearFilters(int groupId) {
        // Observers are not notified. Every registered handler is dropped, for all types and not
        // just this group.
        filterStore.clearGroup(groupId);
        handlers = null;
    }

    /**
     * Add a Specified FilterInfo into the FilterStore
     *
     * @param filterType type of the filter
     * @param name name of the filter
     * @param timestamp the specified time stamp
     * @param groupId group id
     * @return the ID of the added filter info
     */
    public int addFilterAt(int filterType, String name, int timestamp, int groupId) {
        FilterInfo info = new FilterInfo(filterType, name);
        // The caller's timestamp is used as given, and the timestamp generator is not moved past
        // it.
        info.timestamp = timestamp;
        info.filterId = IdGenerator.nextId();
        info.groupId = groupId;
        long token = filterStore.storeFilter(info.filterId, info.filterType, info, groupId);
        notifyAdd(info.duplicate(), groupId, token);
        return info.filterId;

    }

    /**
     * Adds a list of filters to the FilterStore.
     *
     * @param filterString config string of all the filters
     * @param groupId group id
     * @param reseteState true to assign new timestamps and ids, false to keep the parsed ones
     * @return ids of the added filters, or null if the string holds no filter
     */
    public ArrayList<Integer> addFiltersFromString(String filterString, int groupId, boolean reseteState) {

        FilterConfigBuilder builder = new FilterConfigBuilder();
        builder.parse(filterString);
        if(builder.filters != null && !builder.filters.isEmpty()) {
            Integer group = groupId;
            Comparator<FilterInfo> sorter = new Comparator<FilterInfo>() {
                @Override
                public int compare(FilterInfo o1, FilterInfo o2) {
                    if (o1 != null && o2 != null) {
                        // Sorts ascending by timestamp. Nulls order before non-null entries.
                        return o1.timestamp - o2.timestamp;
                    }

                    if (o1 != null) {
                        return 1;
                    }

                    return -1;
                }
            };

            Collections.sort(builder.filters, sorter);
            long token = -1;
            ArrayList<FilterInfo> batch = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();
            int maxFilterId = Integer.MIN_VALUE;
            for(FilterInfo info : builder.filters) {
                // With reset, new timestamps are drawn in sorted order, so the parsed relative
                // order survives even though the values change.
                if (reseteState) {
                    info.timestamp = TimestampGenerator.nextTimestamp();
                    info.filterId = IdGenerator.nextId();
                } else {
                    // keep the parsed values and move the generators past them
                    TimestampGenerator.setCurrent(info.timestamp + 1);
                    maxFilterId = Math.max(maxFilterId, info.filterId);
                    IdGenerator.setIdCounter(maxFilterId + 1);
                }
                StatusManager.getInstance().refresh();
                // The group id is passed as the handler type here, so this reaches only a handler
                // registered under that number. The filter's first parameter entry is sent with id
                // 1024 and an empty source.
                if (SdkConfig.enabled && info.filterType == 23) {
                    FilterCenter.getInstance().dispatchHandler(groupId, info.filterType, 1024, "", info.params.firstEntry().getValue());
                }

                // Each store returns a token, and only the last one is kept. The batch
                // notification therefore carries the token of the final store.
                token = filterStore.storeFilter(info.filterId, info.filterType, info, group);
                batch.add(info);
                ids.add(info.filterId);
            }
            // The batch is never empty at this point, so the initial -1 token is never sent.
            if (!batch.isEmpty()) {
                notifyAddBatch(batch, groupId, token);
            }
            return ids;
        }
        // Null, not an empty list, is returned when the string yields no filters. In that case
        // nothing is stored or announced.
        return null;
    }

    public List<TimestampIndex.TimedFrame> getFilterInfos() {
        return filterStore.listTimeline();
    }

    public List<FrameSet> getFilterEntries() {
        return filterStore.listEntries();
    }

    public List<TimedFrame> getFilterTypes() {
        return filterStore.listFilterTypes();
    }

    /**
     * The MESSAGE_REQUIRE_SKILL_QUERY handler expects this as msg.obj and passes its filter and
     * listener to the observer.
     */
    public static class FilterQueryPayload {
        public FilterInfo filter;
        public QueryRequireSkillListener skillListener;
    }

    public ConcurrentHashMap<Integer, ClassPair> registrations = new ConcurrentHashMap<>();

    public boolean registerFilter(int filterType, Class<?> filter, Class<?> param) {
        ClassPair pair = new ClassPair();
        pair.keyClass = filter;
        pair.valueClass = param;
        // Returns true only when a registration for the type already existed. A later call for the
        // same type replaces the pair, so the last registration wins.
        return registrations.put(filterType, pair) != null;
    }

    {
        // Runs for every FilterCenter constructed. Types 20 and 23 are registered twice with the
        // same classes, which leaves the same pairs in place.
        registerFilter(5, PassthroughFilter.class, PassthroughParam.class);
        registerFilter(6, BlurFilter.class, BlurParam.class);
        registerFilter(7, SharpenFilter.class, SharpenParam.class);
        registerFilter(8, TimestampFilter.class, TimestampParam.class);
        registerFilter(10, DoubleColorTableFilter.class, DoubleColorTableFilterParameter.class);
        registerFilter(11, CurveFilter.class, CurveParam.class);
        registerFilter(13, VignetteFilter.class, VignetteParam.class);
        registerFilter(14, EdgeFilter.class, EdgeParam.class);
        registerFilter(12, OFBasketBallGameFilter.class, BasketBallParam.class);
        registerFilter(16, HueFilter.class, HueParam.class);
        registerFilter(17,OFGameFilter.class, GameParam.class);
        registerFilter(18,SaturationFilter.class,SaturationParam.class);
        registerFilter(19, ColorTableFilter.class, ColorTableFilterParameter.class);
        registerFilter(20, ResourceHelper.class, ResourceParam.class);
        registerFilter(21, PressedMergedVideoFilter.class, PressedMergedVideoFilterParameter.class);
        registerFilter(22, MaskVideoFilter.class, MaskParam.class);
        registerFilter(24, VideoResizeFilter.class, VideoResizeParam.class);

        registerFilter(20, ResourceHelper.class, ResourceParam.class);
        registerFilter(23, TextureFilter.class, TextureParam.class);
        registerFilter(25, RepeatSegmentFilter.class, RepeatSegmentParam.class);
        registerFilter(23, TextureFilter.class, TextureParam.class);
        registerFilter(26, CivilizationHolder.class, CivilizationParam.class);

        registerFilter(27, LookupTableFilter.class, LookupTableParam.class);
        registerFilter(28, Intrinsics.class, IntrinsicsParam.class);
        registerFilter(29, JsonUtil.class, JsonParam.class);
        registerFilter(30, ChannelServiceImpl.class, ChannelParam.class);

    }

    public ClassPair getRegistration(int filterType) {
        return registrations.get(filterType);
    }


    public FilterLookup.FilterResult<Integer, FilterInfo> getFilterGroup(int groupId) {
        return filterStore.getGroup(groupId);
    }

    public interface FilterObserverInterface {
        /**
         * Call back function when a filter is added  to stage.
         * @param filterInfo  the FilterInfo which needs to be added
         * @param token the identifier of the change
         */
        void onFilterAdd(FilterInfo filterInfo, long token);

        /**
         * Call back function when a filter group is added  to stage.
         * @param filterInfo  collection of the  FilterInfo which need to add to filter stage
         * @param token the identifier of the change
         */
        void onFilterBatchAdd(ArrayList<FilterInfo> filterInfo, long token);

        /**
         * Call back function when a filter is removed from  stage.
         * @param filterId index of the onFilterRemove filter
         * @param token the identifier of the change
         */
        void onFilterRemove(Integer filterId,long token);

        /**
         * call back function when a filter group is removed from stage.
         * @param filterId collection of the filter index which need to remove from filter stage.
         * @param token the identifier of the change
         */
        void onFilterBatchRemove(ArrayList<Integer> filterId, long token);

        /**
         * call back function when a filter changed
         * @param filterInfo the changed FilterInfo
         * @param token the identifier of the change
         * @param major whether the change was a regular (not silent) modify
         */
        void onFilterModify(FilterInfo filterInfo,long token,boolean major);

        /**
         * call back function when a filter group modified
         * @param filterInfo the changed FilterInfo collection
         * @param token the identifier of the change
         */
        void onFilterBatchModify(ArrayList<FilterInfo> filterInfo, long token);

        /**
         * call back function when all the filters need to be cleaned from the stage
         */
        void onCacheClear();

        void onFilterRequireSkillQuery(FilterInfo filterInfo, long token, QueryRequireSkillListener skillListener);

        void onFilterClearActions(long token);

        void onFilterRestart(Integer gid, long token);

        void onFilterRestoreActions(long token);

    }

    public void registerHandler(int type, FilterCallback h) {
        // The map is created on first registration. A second handler for the same type replaces
        // the first.
        if(handlers == null) {
            handlers = new HashMap<>();
        }
        handlers.put(type, h);
    }

    public void unregisterHandler(int type) {
        if(handlers != null) {
            handlers.remove(type);
        }
        // After removing the type, the map is dropped only once it is empty, so every other type
        // stays registered.
        if(handlers != null && handlers.isEmpty()) {
            handlers = null;
        }
    }

    public void addFilterInfoListener(IFilterInfoListener listener, int groupId) {
        Integer gid = groupId;
        filterStore.setInfoListener(listener, gid);
    }

    public IFilterInfoListener getInfoListener(int groupId) {
        Integer gid = groupId;
        return filterStore.findInfoListener(gid);
    }

    public void dispatchHandler(int type, int filterType, Integer id, Object source, FilterParam param) {
        // Does nothing when no handler is registered for the type or the parameter is null.
        if(handlers != null && handlers.get(type) != null && param != null) {
            handlers.get(type).dispatch(filterType, id, source, param);
        }
    }

    /**
     * Notifies the group's observers to clear their actions.
     * @param gid group id
     */
    public void clearActions(int gid) {
        // Reuses the store's current token instead of recording a change, so observers can match
        // the request to the current state.
        notifyClearActions(gid, filterStore.currentState().token);
    }

    public void restoreActions(int gid) {
        notifyRestoreActions(gid, filterStore.currentState().token);
    }

}

package com.lorranex.turnover.gift.bean;

import java.util.List;
import java.util.Map;

/** The gift list of a gift channel: its gifts, whether it was just refreshed, and its tab names by id. */
public class LoadAllGiftResult {
    public int channelId;
    public List<GiftInfo> giftList;
    public boolean update;
    public Map<Integer, String> tabInfoMap;

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Override
    public String toString() {
        return "LoadAllGiftResult(channelId=" + channelId + ", gifts=" + (giftList == null ? 0 : giftList.size())
                + ", update=" + update + ", tabInfoMap=" + tabInfoMap + ")";
    }
}

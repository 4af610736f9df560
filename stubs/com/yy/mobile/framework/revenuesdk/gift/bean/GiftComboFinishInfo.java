// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): the end of a gift combo, as
// BroadcastMsgParser reads it from the turnover broadcast.
package com.yy.mobile.framework.revenuesdk.gift.bean;

public class GiftComboFinishInfo {
    public long senderuid;
    public String sendernickname = "";
    public long recveruid;
    public String recvernickname = "";
    public int propsId;
    public int count;
    public int usedChannel;
    public String expend = "";
    public com.lorranex.turnover.gift.bean.GiftInfo giftInfo;
    private GiftComboInfo giftComboInfo;

    public GiftComboInfo getGiftComboInfo() {
        return giftComboInfo;
    }

    public void setGiftComboInfo(GiftComboInfo giftComboInfo) {
        this.giftComboInfo = giftComboInfo;
    }
}

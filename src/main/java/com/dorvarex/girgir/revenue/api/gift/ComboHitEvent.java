package com.dorvarex.girgir.revenue.api.gift;

/** One gift hit (or the end of a combo) shown on the public screen: who sent what to whom, how often. */
public class ComboHitEvent {
    public long senderuid;
    public String sendernickname = "";
    public long recveruid;
    public String recvernickname = "";
    public int propsId;
    public String propsName = "";
    public String propsUrl = "";
    public int count;
    public int comboHits;
    public long price;
    public String expend = "";
    public boolean isFinish;
    public boolean startSendGift;
    public int usedChannel;

    @Override
    public String toString() {
        return "ComboHitEvent{senderuid=" + senderuid + ", recveruid=" + recveruid + ", propsId=" + propsId
                + ", count=" + count + ", comboHits=" + comboHits + ", isFinish=" + isFinish + "}";
    }
}

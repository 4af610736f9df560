package com.dorvarex.girgir.revenue.api.gift;

import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParamV2;

import org.json.JSONObject;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/** One gift hit (or the end of a combo) shown on the public screen: who sent what to whom, how often. */
public class ComboHitEvent implements SlyMessage {
    public long senderuid;
    public String sendernickname = "";
    public long recveruid;
    public String recvernickname = "";
    public int propsId;
    public String propsName = "";
    public String propsUrl = "";
    public int count;
    public long comboHits;
    public long price;
    public String expend = "";
    public boolean isFinish;
    public boolean startSendGift;
    public int usedChannel;
    /** The gift's type from the gift list (15: a blind box). */
    public int type;
    /** The gift's description from the gift list (its "svga" names the animation), or null. */
    public JSONObject desc;
    /** The receivers of a gift sent to several seats at once, or null. */
    public List<SendGiftParamV2.TargetUser> targetUsers;

    @Override
    public String toString() {
        return "ComboHitEvent{senderuid=" + senderuid + ", recveruid=" + recveruid + ", propsId=" + propsId
                + ", count=" + count + ", comboHits=" + comboHits + ", isFinish=" + isFinish + "}";
    }
}

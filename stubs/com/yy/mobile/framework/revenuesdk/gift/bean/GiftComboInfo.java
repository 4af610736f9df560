// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): where a gift combo stands.
package com.yy.mobile.framework.revenuesdk.gift.bean;

public class GiftComboInfo {
    private final long comboHits;
    private final boolean finishCombo;

    public GiftComboInfo(long comboHits, boolean finishCombo) {
        this.comboHits = comboHits;
        this.finishCombo = finishCombo;
    }

    public long getComboHits() {
        return comboHits;
    }

    public boolean isFinishCombo() {
        return finishCombo;
    }
}

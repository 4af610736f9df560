/*
 * A plain holder for one charge price point, with public mutable fields and no logic. Its toString
 * prints only name, cid, productId, srcAmount, destAmount, payChannel and payMethod, so the other
 * fields, such as the offers data or expand, never appear in logs.
 */
package com.lorranex.turnover.pay.base.bean;

/** A product of the charge list (one price point), as the turnover charge config gives it. */
public class ProductInfo {
    public String name;
    public int cid;
    public String expand;
    public String productId;
    public double srcAmount;
    public String srcCurrencySymbol;
    public String payChannel;
    public String payMethod;
    public int offersRate;
    public String offersTips;
    public int offersType;
    public long destAmount;
    public double chargeRate;
    public int currencyCode;
    public String otherPrice;
    public int usedChannelType;

    @Override
    public String toString() {
        return "ProductInfo(name=" + name + ", cid=" + cid + ", productId=" + productId + ", srcAmount=" + srcAmount
                + ", destAmount=" + destAmount + ", payChannel=" + payChannel + ", payMethod=" + payMethod + ")";
    }
}

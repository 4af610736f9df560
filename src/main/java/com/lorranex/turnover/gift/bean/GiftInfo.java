/*
 * A serializable bean for one gift: plain fields with a getter and setter each, plus three static
 * nested beans (Pricing, Number, Effect) kept in lists. String fields start as empty strings and
 * lists as empty ArrayLists, so a fresh object reads without nulls until a setter stores one. The
 * only derived value is getCurrencyAmount, read from the first Pricing. Java serialization writes
 * every field except the two JSONObject ones, which are transient; the nested classes are static
 * and Serializable, so the lists serialize without any outer instance.
 */
package com.lorranex.turnover.gift.bean;

/** One gift (prop) of the turnover gift list: what the list parser and the gift bar read. */
public class GiftInfo implements java.io.Serializable {
    private int propsId;
    private String name = "";
    private int type;
    private boolean visible;
    private boolean usable;
    /**
     * JSONObject is not Serializable, so these two fields are transient: otherwise serializing a
     * GiftInfo holding one would throw NotSerializableException; after deserialization expand and
     * desc are null.
     */
    private transient org.json.JSONObject expand;
    private transient org.json.JSONObject desc;
    private String description = "";
    private String staticIcon = "";
    private String priority = "";
    private String urlPrefix = "";
    /**
     * Unlike the other strings, usetype starts as the text "0" rather than empty, and stays a
     * String, so callers compare it as text.
     */
    private String usetype = "0";
    private int usedChannel;
    private int liveCategoryId;
    private int count;
    private int srcGiftId;
    private int expireCount;
    private int userTypeLimit;
    private int tabId;
    /**
     * Kept apart from pricingList: neither setter touches the other, so a change to one leaves the
     * other as it was.
     */
    private String pricingListStr = "";
    /**
     * getCurrencyAmount reads only index 0: with prices of 100 and then 200 in this list it
     * returns 100.
     */
    private java.util.List<Pricing> pricingList = new java.util.ArrayList<>();
    private java.util.List<Number> numberList = new java.util.ArrayList<>();
    private java.util.List<Effect> effectList = new java.util.ArrayList<>();

    public int getPropsId() { return propsId; }
    public void setPropsId(int v) { this.propsId = v; }
    public String getName() { return name; }
    public void setName(String v) { this.name = v; }
    public int getType() { return type; }
    public void setType(int v) { this.type = v; }
    public boolean getVisible() { return visible; }
    public void setVisible(boolean v) { this.visible = v; }
    public boolean getUsable() { return usable; }
    public void setUsable(boolean v) { this.usable = v; }
    public org.json.JSONObject getExpand() { return expand; }
    public void setExpand(org.json.JSONObject v) { this.expand = v; }
    public org.json.JSONObject getDesc() { return desc; }
    public void setDesc(org.json.JSONObject v) { this.desc = v; }
    public String getDescription() { return description; }
    public void setDescription(String v) { this.description = v; }
    public String getStaticIcon() { return staticIcon; }
    public void setStaticIcon(String v) { this.staticIcon = v; }
    public String getPriority() { return priority; }
    public void setPriority(String v) { this.priority = v; }
    public String getUrlPrefix() { return urlPrefix; }
    public void setUrlPrefix(String v) { this.urlPrefix = v; }
    public String getUsetype() { return usetype; }
    public void setUsetype(String v) { this.usetype = v; }
    public int getUsedChannel() { return usedChannel; }
    public void setUsedChannel(int v) { this.usedChannel = v; }
    public int getLiveCategoryId() { return liveCategoryId; }
    public void setLiveCategoryId(int v) { this.liveCategoryId = v; }
    public int getCount() { return count; }
    public void setCount(int v) { this.count = v; }
    public int getSrcGiftId() { return srcGiftId; }
    public void setSrcGiftId(int v) { this.srcGiftId = v; }
    /** The price in the first pricing's currency; 0 for a gift with no pricing. */
    public long getCurrencyAmount() { return pricingList.isEmpty() ? 0L : pricingList.get(0).getCurrencyAmount(); }
    public int getExpireCount() { return expireCount; }
    public void setExpireCount(int v) { this.expireCount = v; }
    public int getUserTypeLimit() { return userTypeLimit; }
    public void setUserTypeLimit(int v) { this.userTypeLimit = v; }
    public int getTabId() { return tabId; }
    public void setTabId(int v) { this.tabId = v; }
    public String getPricingListStr() { return pricingListStr; }
    public void setPricingListStr(String v) { this.pricingListStr = v; }
    public java.util.List<Pricing> getPricingList() { return pricingList; }
    /**
     * Stores the list given, not a copy, so later changes to that list show through getPricingList
     * and getCurrencyAmount.
     */
    public void setPricingList(java.util.List<Pricing> v) { this.pricingList = v; }
    public java.util.List<Number> getNumberList() { return numberList; }
    public void setNumberList(java.util.List<Number> v) { this.numberList = v; }
    public java.util.List<Effect> getEffectList() { return effectList; }
    public void setEffectList(java.util.List<Effect> v) { this.effectList = v; }

/**
 * One price entry: currency and revenue amounts as longs, with a currency type and user-type limit
 * beside them.
 */
public static class Pricing implements java.io.Serializable {
    private long currencyAmount;
    private long revenueAmount;
    private int currencyType;
    private int userTypeLimit;

    public long getCurrencyAmount() { return currencyAmount; }
    public void setCurrencyAmount(long v) { this.currencyAmount = v; }
    public long getRevenueAmount() { return revenueAmount; }
    public void setRevenueAmount(long v) { this.revenueAmount = v; }
    public int getCurrencyType() { return currencyType; }
    public void setCurrencyType(int v) { this.currencyType = v; }
    public int getUserTypeLimit() { return userTypeLimit; }
    public void setUserTypeLimit(int v) { this.userTypeLimit = v; }


}
/**
 * Within GiftInfo the simple name Number means this class, not java.lang.Number, so numberList
 * holds these entries; code outside refers to it as GiftInfo.Number.
 */
public static class Number implements java.io.Serializable {
    private int number;
    private String priority = "";
    private String desc = "";

    public int getNumber() { return number; }
    public void setNumber(int v) { this.number = v; }
    public String getPriority() { return priority; }
    public void setPriority(String v) { this.priority = v; }
    public String getDesc() { return desc; }
    public void setDesc(String v) { this.desc = v; }


}
/**
 * The flag isLarge is read through isLarge() and written through setLarge(), so bean tools see it
 * as a boolean property named large.
 */
public static class Effect implements java.io.Serializable {
    private int level;
    private int value;
    private boolean isLarge;
    private String image = "";
    private String effectUrls = "";
    private long displayTime;

    public int getLevel() { return level; }
    public void setLevel(int v) { this.level = v; }
    public int getValue() { return value; }
    public void setValue(int v) { this.value = v; }
    public boolean isLarge() { return isLarge; }
    public void setLarge(boolean v) { this.isLarge = v; }
    public String getImage() { return image; }
    public void setImage(String v) { this.image = v; }
    public String getEffectUrls() { return effectUrls; }
    public void setEffectUrls(String v) { this.effectUrls = v; }
    public long getDisplayTime() { return displayTime; }
    public void setDisplayTime(long v) { this.displayTime = v; }


}

}

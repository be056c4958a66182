/* Stand-in for SuspensionIndexBar (not served by any reachable registry): an item indexed by the pinyin of
   its target text. The IndexBar's data helper fills the pinyin and, from its first letter, the index
   tag ("#" when it is not a letter). An item that answers false to isNeedToPinyin() keeps the tag it
   set itself. */
package com.mcxtzhang.indexlib.IndexBar.bean;

public abstract class BaseIndexPinyinBean extends BaseIndexBean {
    private String baseIndexPinyin;

    /** The text whose pinyin gives the index, e.g. a city name. */
    public abstract String getTarget();

    public boolean isNeedToPinyin() {
        return true;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }
}

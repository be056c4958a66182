/* Stand-in for SuspensionIndexBar (not served by any reachable registry): turns targets into pinyin and
   index tags, and sorts items by tag. Android has no pinyin table of its own; the ICU transliterator
   "Han-Latin" gives the Latin reading of Chinese text (a character with several readings gets ICU's
   usual one). */
package com.mcxtzhang.indexlib.IndexBar.helper;

import android.icu.text.Transliterator;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class IndexBarDataHelper {
    public static final String OTHER_TAG = "#";

    private static Transliterator transliterator;

    /** Fills pinyin and tag of the items that need pinyin. */
    public IndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : datas) {
            if (bean.isNeedToPinyin()) {
                String pinyin = toPinyin(bean.getTarget());
                bean.setBaseIndexPinyin(pinyin);
                bean.setBaseIndexTag(tagOf(pinyin));
            }
        }
        return this;
    }

    /** Fills pinyin and tags, then sorts by tag ("#" last), then by pinyin. */
    public IndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null || datas.isEmpty()) {
            return this;
        }
        convert(datas);
        Collections.sort(datas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                String ta = a.getBaseIndexTag() == null ? OTHER_TAG : a.getBaseIndexTag();
                String tb = b.getBaseIndexTag() == null ? OTHER_TAG : b.getBaseIndexTag();
                if (!ta.equals(tb)) {
                    if (OTHER_TAG.equals(ta)) return 1;
                    if (OTHER_TAG.equals(tb)) return -1;
                    return ta.compareTo(tb);
                }
                String pa = a.getBaseIndexPinyin() == null ? "" : a.getBaseIndexPinyin();
                String pb = b.getBaseIndexPinyin() == null ? "" : b.getBaseIndexPinyin();
                return pa.compareTo(pb);
            }
        });
        return this;
    }

    /** The distinct tags of the items, in their order. */
    public List<String> getIndexTags(List<? extends BaseIndexPinyinBean> datas) {
        List<String> tags = new ArrayList<>();
        if (datas == null) {
            return tags;
        }
        for (BaseIndexPinyinBean bean : datas) {
            String tag = bean.getBaseIndexTag();
            if (tag != null && !tags.contains(tag)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    static String tagOf(String pinyin) {
        if (pinyin == null || pinyin.length() == 0) {
            return OTHER_TAG;
        }
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : OTHER_TAG;
    }

    /** Upper-case Latin reading without tone marks, e.g. 福州 gives "FUZHOU". */
    static synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String latin = transliterator.transliterate(text.trim());
        return latin.replace(" ", "").toUpperCase(Locale.US);
    }
}

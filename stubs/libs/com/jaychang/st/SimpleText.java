/* Stand-in for SimpleText (not served by any reachable registry): a SpannableString builder. all(text)
   selects every occurrence of the text, textColor(colorRes) colours the selection with a real
   ForegroundColorSpan. The colour resource is read through the running application, since from(text)
   is given no Context; without one the text stays uncoloured. */
package com.jaychang.st;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public class SimpleText extends SpannableString {
    private final List<int[]> ranges = new ArrayList<>();

    private SimpleText(CharSequence text) {
        super(text);
    }

    public static SimpleText from(CharSequence text) {
        return new SimpleText(text == null ? "" : text);
    }

    /** Selects every occurrence of the text (the selection replaces any earlier one). */
    public SimpleText all(String target) {
        ranges.clear();
        if (target == null || target.length() == 0) {
            return this;
        }
        String s = toString();
        int from = 0;
        int at;
        while ((at = s.indexOf(target, from)) >= 0) {
            ranges.add(new int[]{at, at + target.length()});
            from = at + target.length();
        }
        return this;
    }

    /** Colours the selection with a colour resource. */
    public SimpleText textColor(int colorRes) {
        Context context = application();
        if (context == null) {
            return this;
        }
        int color = context.getResources().getColor(colorRes);
        for (int[] r : ranges) {
            setSpan(new ForegroundColorSpan(color), r[0], r[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}

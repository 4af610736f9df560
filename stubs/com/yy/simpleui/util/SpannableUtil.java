// Stand-in for SpannableUtil of the simpleui UI library (com.yy.simpleui), which no registry
// serves: builds a text from pieces, each with its optional span.
package com.yy.simpleui.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public final class SpannableUtil {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    private SpannableUtil() {
    }

    public static SpannableUtil newInstance() {
        return new SpannableUtil();
    }

    public SpannableUtil append(CharSequence text) {
        builder.append(text);
        return this;
    }

    public SpannableUtil append(CharSequence text, Object span) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}

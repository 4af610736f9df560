/*
 * Function object that turns a Pair into "first:second" text through StringUtil2.pairToString.
 */
package com.dorvarex.girgir.framework.util;

import android.util.Pair;

import tv.athena.util.FP;

class PairFormatter implements FP.UnaryFunc<String, Pair<Object, Object>> {

    public PairFormatter() {}

    @Override
    public String apply(Pair<Object, Object> element) {
        return StringUtil2.pairToString(element);
    }

}

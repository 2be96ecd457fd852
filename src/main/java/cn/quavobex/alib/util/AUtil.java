/*
 * Converts dp and sp integer sizes to whole pixels using the context's display metrics, rounding
 * with Math.round; sp also follows the font scale.
 */
package cn.quavobex.alib.util;

import android.content.Context;
import android.util.TypedValue;

public class AUtil {

    public static int dp2px(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int sp2px(Context context, int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}

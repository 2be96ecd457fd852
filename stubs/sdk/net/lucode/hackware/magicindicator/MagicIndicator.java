// Stand-in for MagicIndicator (tab strip library, not served): the view that holds a navigator and
// passes the pager's movement on to it (see ViewPagerHelper).
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;
    private int currentPage;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonNavigator getNavigator() {
        return navigator;
    }

    /** Shows the navigator, built for the page the bound pager is on. */
    public void setNavigator(CommonNavigator navigator) {
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            navigator.build(currentPage);
        }
    }

    public void onPageScrolled(int position, float positionOffset) {
        if (navigator != null) navigator.onPageScrolled(position, positionOffset);
    }

    public void onPageSelected(int position) {
        currentPage = position;
        if (navigator != null) navigator.onPageSelected(position);
    }
}

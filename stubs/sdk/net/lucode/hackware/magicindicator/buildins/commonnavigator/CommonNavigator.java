// Stand-in for MagicIndicator's CommonNavigator (not served): a row of the adapter's title views
// (equal widths in adjust mode, own widths otherwise) with the adapter's indicator drawn over it.
// The title shown as current gets onEnter and the one it replaces onLeave, as soon as a swipe heads
// towards it (and back again if the swipe turns); onSelected/onDeselected follow the selected page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's title views in a row with its indicator drawn over them, and follows the
 * pager through the onPageScrolled and onPageSelected calls that MagicIndicator passes on. Every
 * onEnter and onLeave here carries a fixed fraction of 1f, so a title switches fully at once,
 * unlike MagicIndicator, which passes the swipe's progress from 0 to 1. The row never scrolls
 * either, unlike the library's, which sits in a horizontal scroll view outside adjust mode.
 */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout titleRow;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private boolean adjustMode;
    private int selected = -1;
    private int shown = -1;
    private int position;
    private float offset;

    public CommonNavigator(Context context) {
        super(context);
        titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (getParent() != null) build(Math.max(selected, 0));
    }

    /** Creates the title views and the indicator from the adapter, with page {@code current} selected. */
    public void build(int current) {
        removeAllViews();
        titleRow.removeAllViews();
        indicator = null;
        selected = -1;
        shown = -1;
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titleRow.addView(title, adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        addView(titleRow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) addView((View) indicator, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        for (int i = 0; i < count(); i++) {
            if (i != current) {
                title(i).onLeave(i, count(), 1f, false);
                title(i).onDeselected(i, count());
            }
        }
        position = current;
        offset = 0f;
        onPageSelected(current);
    }

    public void onPageScrolled(int position, float positionOffset) {
        boolean leftToRight = position + positionOffset > this.position + offset;
        this.position = position;
        this.offset = positionOffset;
        if (positionOffset == 0f) {
            show(position, leftToRight);
        } else if (leftToRight) {
            show(position + 1, true);
        } else {
            show(position, false);
        }
        updateIndicator();
    }

    public void onPageSelected(int index) {
        if (index < 0 || index >= count()) return;
        boolean leftToRight = index > selected;
        show(index, leftToRight);
        if (selected != index) {
            if (selected >= 0 && selected < count()) title(selected).onDeselected(selected, count());
            selected = index;
            title(index).onSelected(index, count());
        }
        updateIndicator();
    }

    private void show(int index, boolean leftToRight) {
        if (index == shown || index < 0 || index >= count()) return;
        if (shown >= 0 && shown < count()) title(shown).onLeave(shown, count(), 1f, leftToRight);
        shown = index;
        title(index).onEnter(index, count(), 1f, leftToRight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicator == null) return;
        List<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < count(); i++) {
            View v = titleRow.getChildAt(i);
            bounds.add(new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
        }
        indicator.onPositionChanged(bounds, position, offset);
    }

    private int count() {
        return titleRow.getChildCount();
    }

    private IPagerTitleView title(int index) {
        return (IPagerTitleView) titleRow.getChildAt(index);
    }
}

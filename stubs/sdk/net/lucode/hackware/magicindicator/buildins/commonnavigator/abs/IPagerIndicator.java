// Stand-in for MagicIndicator's IPagerIndicator (not served): what the navigator draws over the
// titles. It is told the titles' bounds and the pager's position (page plus offset towards the next).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPositionChanged(List<Rect> titleBounds, int position, float positionOffset);
}

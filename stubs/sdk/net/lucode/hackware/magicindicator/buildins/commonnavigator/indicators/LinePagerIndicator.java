// Stand-in for MagicIndicator's LinePagerIndicator (not served): a rounded line along the bottom under
// the current title, sliding between titles as the pager scrolls. MODE_EXACTLY draws lineWidth
// centred on the title; the default mode spans the title's width.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    /**
     * MODE_EXACTLY is 1 in this stub, while the library gives it 2 and uses 1 for
     * MODE_WRAP_CONTENT, which this stub lacks, so callers should use the constants rather than
     * their values.
     */
    public static final int MODE_EXACTLY = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private int mode = MODE_MATCH_EDGE;
    private float lineWidth;
    private float lineHeight;
    private float roundRadius;
    private int[] colors = {Color.BLACK};
    private List<Rect> titleBounds = new ArrayList<>();
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    /** One colour per title, repeated when there are fewer colours than titles. */
    public void setColors(int... colors) {
        if (colors.length > 0) this.colors = colors;
    }

    @Override
    public void onPositionChanged(List<Rect> titleBounds, int position, float positionOffset) {
        this.titleBounds = titleBounds;
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleBounds.isEmpty()) return;
        int last = titleBounds.size() - 1;
        Rect from = titleBounds.get(Math.max(0, Math.min(position, last)));
        Rect to = titleBounds.get(Math.max(0, Math.min(position + 1, last)));
        float left = edge(from, true) + (edge(to, true) - edge(from, true)) * positionOffset;
        float right = edge(from, false) + (edge(to, false) - edge(from, false)) * positionOffset;
        line.set(left, getHeight() - lineHeight, right, getHeight());
        int nearest = positionOffset < 0.5f ? position : position + 1;
        // Here the colour switches to the nearer title's colour at the halfway point, whereas the
        // library blends the current and next titles' colours smoothly as the offset grows.
        paint.setColor(colors[Math.max(0, nearest) % colors.length]);
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }

    private float edge(Rect title, boolean left) {
        if (mode == MODE_EXACTLY) {
            return title.exactCenterX() + (left ? -lineWidth / 2 : lineWidth / 2);
        }
        return left ? title.left : title.right;
    }
}

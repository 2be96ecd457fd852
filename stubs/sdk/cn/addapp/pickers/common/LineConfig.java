// Stand-in for android-pickers' LineConfig (not served): the look of a wheel's divider lines. The
// stand-in pickers are plain dialogs without wheel lines, so the settings are only kept.
package cn.addapp.pickers.common;

public class LineConfig {
    private int color = 0xFF83CDE6;
    private int alpha = 255;
    private boolean visible = true;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

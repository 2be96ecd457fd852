/*
 * Builds a loading indicator entirely in code: a dialog whose transparent window holds a square
 * rounded box with a centered spinner and an optional message line along its bottom edge. The
 * constructor assembles the whole view tree once, and setMessage only changes the text of the
 * TextView created there, returning the dialog so calls can be chained.
 */
package cn.quavobex.alib.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavobex.alib.util.AUtil;

public class LoadingDialog extends Dialog {
    private final RelativeLayout box;
    private TextView tv_text;
    private final RelativeLayout root;

    public LoadingDialog(Context context) {
        super(context);
        // Clears the default dialog window background so only the rounded box below is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        root = new RelativeLayout(context);
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The leading 00 is the alpha byte in #AARRGGBB, so this background is fully transparent.
        root.setBackgroundColor(Color.parseColor("#00ff0000"));
        box = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramsBox = new RelativeLayout.LayoutParams(AUtil.dp2px(context, 120), AUtil.dp2px(context, 120));
        paramsBox.addRule(RelativeLayout.CENTER_IN_PARENT);
        box.setLayoutParams(paramsBox);

        // Rounded box with a thin border behind the spinner
        int width = AUtil.dp2px(context, 1);
        int radius = AUtil.dp2px(context, 8);
        int strokeColor = Color.parseColor("#DFDFE0");
        // Fill and stroke share one color, so the 1-unit border does not show as a separate
        // outline.
        int fillColor = Color.parseColor("#DFDFE0");
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(width, strokeColor);
        box.setBackground(gradientDrawable);

        tv_text = new TextView(context);

        root.addView(box);
        ProgressBar progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams paramsProgressBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT);
        box.addView(progressBar, paramsProgressBar);
        RelativeLayout.LayoutParams paramsTvText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsTvText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsTvText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Bottom padding lifts the message off the box's lower edge, below the centered spinner.
        tv_text.setPadding(0, 0, 0, AUtil.dp2px(context, 10));
        box.addView(tv_text, paramsTvText);
        tv_text.setBackgroundColor(Color.parseColor("#00cccccc"));

        setContentView(root);
        // Outside taps no longer dismiss the dialog, while the cancelable flag itself stays
        // untouched.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Callable before or after show(), e.g. new LoadingDialog(ctx).setMessage("Loading").show().
     */
    public LoadingDialog setMessage(String msg) {
        tv_text.setText(msg);
        return this;
    }
}

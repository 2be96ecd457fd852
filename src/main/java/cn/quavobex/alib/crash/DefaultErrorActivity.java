/*
 * Builds a crash screen in code, then configures its buttons and image from values carried in the
 * launching Intent and sends a crash report in the background. onCreate must call initComp first,
 * because the button and image fields it configures are created only there. The same error-detail
 * text from CustomActivityOnCrash feeds the details dialog, the clipboard copy and the bug report.
 * The report callback is empty, so the screen stays the same whether or not the upload succeeds.
 */
package cn.quavobex.alib.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavobex.alib.network.AddBugRequester;
import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.util.AUtil;

public final class DefaultErrorActivity extends Activity {
    /**
     * These view fields are null until initComp assigns them.
     */
    Button restartButton;
    Button moreInfoButton;
    ImageView errorImageView;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComp();

        // Both values come from the Intent that started this screen. The listener is captured by
        // the click handlers below so it is passed on when the app restarts or closes.
        final Class<? extends Activity> restartActivityClass = CustomActivityOnCrash.getRestartActivityClassFromIntent(getIntent());
        final CustomActivityOnCrash.EventListener eventListener = CustomActivityOnCrash.getEventListenerFromIntent(getIntent());

        // With a restart target the button relaunches that activity. Without one, the same button
        // closes the app instead and keeps the label set in initComp.
        if (restartActivityClass != null) {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(DefaultErrorActivity.this, restartActivityClass);
                    CustomActivityOnCrash.restartApplicationWithIntent(DefaultErrorActivity.this, intent, eventListener);
                }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    CustomActivityOnCrash.closeApplication(DefaultErrorActivity.this, eventListener);
                }
            });
        }

        // When details are turned off, the button is set to GONE rather than INVISIBLE, so it
        // takes no space in the layout.
        if (CustomActivityOnCrash.isShowErrorDetailsFromIntent(getIntent())) {
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // show() must run before findViewById, because the dialog's message view
                    // exists only after the dialog is shown. The lookup uses the platform id of
                    // that message TextView.
                    TextView textView = (TextView) new AlertDialog.Builder(DefaultErrorActivity.this)
                            .setTitle("错误详情")
                            .setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent(DefaultErrorActivity.this, getIntent()))
                            .setPositiveButton("关闭", null)
                            .setNeutralButton("复制到剪切板", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    copyErrorToClipboard();
                                    Toast.makeText(DefaultErrorActivity.this, "复制到剪切板", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .show()
                            .findViewById(android.R.id.message);
                    // The unit is raw pixels, so the converted value is applied as-is.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AUtil.dp2px(DefaultErrorActivity.this, 12));
                }
            });
        } else {
            moreInfoButton.setVisibility(View.GONE);
        }

        // The drawable id also comes from the Intent.
        final int defaultErrorActivityDrawableId = CustomActivityOnCrash.getDefaultErrorActivityDrawableIdFromIntent(getIntent());

        // Lollipop added the theme-aware getDrawable overload. Older versions fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            errorImageView.setImageDrawable(getResources().getDrawable(defaultErrorActivityDrawableId, getTheme()));
        } else {
            errorImageView.setImageDrawable(getResources().getDrawable(defaultErrorActivityDrawableId));
        }

        //上报错误信息
        PackageManager pm = getPackageManager();

        // The label is later joined with the version name, so a label App with version 1.2 yields
        // App(1.2).
        String programName = getApplicationInfo().loadLabel(pm).toString();
        String version = null;
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, version becomes empty rather than null, which gives
            // App() instead of App(null).
            version = "";
        }

        AddBugRequester addBugRequester = new AddBugRequester();
        // Params is an inner class, so it is created through the requester instance.
        AddBugRequester.Params params = addBugRequester.new Params();
        params.type = "android";
        // For example, model Pixel on release 13 yields Pixel(13).
        params.platform = android.os.Build.MODEL + "(" + android.os.Build.VERSION.RELEASE + ")";
        params.projectName = programName + "(" + version + ")";
        params.projectPackage = getPackageName();
        // This is the same detail text the dialog shows and the clipboard receives.
        params.text = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
        params.pid = "YOUR_PROJECT_ID";
        addBugRequester.setParams(params);
        // The request runs asynchronously with a no-op callback, so onCreate does not wait for the
        // upload and ignores its outcome.
        addBugRequester.async(new IRequester() {
            @Override
            public void callback(Object o) {
            }
        });
    }

    /**
     * Builds the view tree: a full-screen RelativeLayout centres a ScrollView, which holds a
     * vertical LinearLayout with the image, message, restart button and details button in that
     * order.
     */
    private void initComp() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setBackgroundColor(Color.parseColor("#fbfbfb"));
        // The root is set as content before its children exist. Views added to it afterwards still
        // appear because the same instance is attached.
        setContentView(relativeLayout);

        ScrollView scrollView = new ScrollView(this);
        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        relativeLayout.addView(scrollView);

        LinearLayout linearLayout = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(layoutParams);
        scrollView.addView(linearLayout);

        errorImageView = new ImageView(this);
        ViewGroup.LayoutParams errorImageViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorImageView.setLayoutParams(errorImageViewLayoutParams);
        linearLayout.addView(errorImageView);

        TextView errorTextView = new TextView(this);
        LinearLayout.LayoutParams errorTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorTextView.setText("程序出现错误,请将错误内容发送给技术人员,我们会尽快解决该错误,为给您带来的不便表示抱歉。");
        // The text size is converted from sp to pixels and applied with the pixel unit.
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,AUtil.sp2px(this, 13));
        errorTextView.setTextColor(Color.parseColor("#999999"));
        errorTextView.setLayoutParams(errorTextViewLayoutParams);
        // Margins are set after setLayoutParams, but on the same params object, so they still take
        // effect at layout time.
        errorTextViewLayoutParams.setMargins(AUtil.dp2px(this, 50), AUtil.dp2px(this, 15), AUtil.dp2px(this, 50), AUtil.dp2px(this, 10));
        linearLayout.addView(errorTextView);

        restartButton = new Button(this);
        LinearLayout.LayoutParams restartButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        restartButton.setText("重启应用");
        restartButtonLayoutParams.setMargins(AUtil.dp2px(this, 50), AUtil.dp2px(this, 5), AUtil.dp2px(this, 50), AUtil.dp2px(this, 10));
        restartButton.setGravity(Gravity.CENTER);
        restartButton.setLayoutParams(restartButtonLayoutParams);
        restartButton.setGravity(Gravity.CENTER);
        linearLayout.addView(restartButton);


        moreInfoButton = new Button(this);
        LinearLayout.LayoutParams moreInfoButtonButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        moreInfoButton.setText("错误详情");
        moreInfoButton.setGravity(Gravity.CENTER);
        moreInfoButton.setLayoutParams(moreInfoButtonButtonLayoutParams);
        // This follows the same pattern as the message view: margins are mutated on the params
        // object already attached.
        moreInfoButtonButtonLayoutParams.setMargins(AUtil.dp2px(this, 50), AUtil.dp2px(this, 5), AUtil.dp2px(this, 50), AUtil.dp2px(this, 10));
        moreInfoButton.setGravity(Gravity.CENTER);
        linearLayout.addView(moreInfoButton);

    }

    /**
     * Re-reads the details from the Intent, so the copied text is the same as the text shown in
     * the dialog.
     */
    private void copyErrorToClipboard() {
        String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());
        // Honeycomb introduced ClipData and android.content.ClipboardManager. Older versions use
        // the text-only android.text.ClipboardManager, fetched with the same CLIPBOARD_SERVICE
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("错误内容", errorInformation);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(errorInformation);
        }
    }
}

/*
 * A loading dialog with a single message TextView, centred on screen, that the back key can cancel
 * but an outside touch cannot. The show, hide and dismiss overrides cast the stored context to
 * Activity and act only when that activity is not finishing. Any exception, including a failed
 * cast for a non-Activity context, is swallowed, so the call then does nothing.
 */
package com.web.old.fly.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.web.old.R;

/**
 * 显示加载对话框
 */
public class ProgressDialog extends Dialog {
    private TextView tvMsg;
    /**
     * Kept so that show, hide and dismiss can check whether the activity is finishing.
     */
    private Context mContext;

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.progress_dialog);
        mContext = context;
        setContentView(R.layout.layout_dialog_progress);
        tvMsg = (TextView) this.findViewById(R.id.tv_msg);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    public void setText(CharSequence text) {
        tvMsg.setText(text);
    }

    /**
     * Shows a single character as the message, then shows the dialog.
     */
    public void show(Character text) {
        setText(String.valueOf(text));
        this.show();
    }

    public void setText(@StringRes int resId) {
        tvMsg.setText(resId);
    }

    /**
     * Sets the text from a string resource, then shows the dialog.
     */
    public void show(@StringRes int resId) {
        setText(resId);
        this.show();
    }

    @Override
    public void dismiss() {
        try {
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        try {
            // Unlike dismiss, hide also requires that the dialog is currently showing.
            if (mContext != null && !((Activity) mContext).isFinishing() && isShowing()) {
                super.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                // Any exception here is ignored without logging, unlike in dismiss and hide.
                super.show();
            }
        } catch (Exception e) {

        }
    }

}

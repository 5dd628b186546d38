/*
 * A centred, non-cancelable dialog with a title, a message, and cancel/confirm buttons. Each
 * button click forwards to the optional DialogClickCallback and then dismisses the dialog.
 * Exceptions from show and dismiss are logged instead of propagated. Callers fill in the texts
 * with setDialogContent and set the title before calling show.
 */
package com.web.old.fly.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.web.old.R;
import com.web.old.fly.utils.CBreathAnimationUtils;
import com.web.old.fly.utils.CDisplayUtils;
import com.web.old.fly.utils.CLogger;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView mContent;
    private TextView mCancel, mConfirm, mTitle;
    /**
     * This stays null until setDownloadWarningCallback is called; without it, the buttons still
     * dismiss the dialog.
     */
    private DialogClickCallback mClickListener = null;

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.NetworkDialog);
        setContentView(R.layout.layout_network_dialog);
        initView();
        initEvents();
    }

    private void initEvents() {
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }


    private void initView() {
        mContent = (TextView) findViewById(R.id.network_warn_text);
        mCancel = (TextView) findViewById(R.id.btn_cancel);
        mConfirm = (TextView) findViewById(R.id.btn_confirm);
        mTitle = (TextView) findViewById(R.id.network_dialog_title);
        //加载点击效果缩放
        CBreathAnimationUtils.clickScaleAnim(mCancel);
        CBreathAnimationUtils.clickScaleAnim(mConfirm);
        // Only the two buttons can close the dialog; the back key and touches outside it are
        // ignored.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.setDimAmount(0.75f);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is the screen width minus 80 px, so a 1080 px screen gives 1000 px; the height
        // wraps the content.
        attributes.width =CDisplayUtils.getScreenWidth()-80;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }


    @Override
    public void dismiss() {
        // A failure while dismissing, such as a window that is no longer attached, is logged and
        // does not crash the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            CLogger.e("CommonDialog", "通用弹窗取消错误,错误信息=====>" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, while the dialog is still showing.
        if (v.getId() == R.id.btn_cancel){
            if (mClickListener != null){
                mClickListener.onCancel();
            }
            this.dismiss();
        }else if (v.getId() == R.id.btn_confirm){
            if (mClickListener != null){

                mClickListener.onConfirmDownload();
            }
            this.dismiss();
        }
    }

    public void setDialogContent(String warnText, String cancelText, String sureText) {
        mContent.setText(warnText);
        mCancel.setText(cancelText);
        mConfirm.setText(sureText);
    }

    public void setDialogTitle(String titleText) {
        // Calling setDialogTitle makes the title visible again after a call to setDialogTitleGone.
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(titleText);
    }

    public void setDialogTitleGone() {
        mTitle.setVisibility(View.GONE);
    }

    public void setDownloadWarningCallback(@NonNull DialogClickCallback warningCallback) {
        mClickListener = warningCallback;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            CLogger.e("CommonDialog", "通用弹窗弹出错误,错误信息=====>" + e.getMessage());
        }
    }

    /**
     * Both methods are called from the button click on the UI thread, and the dialog is dismissed
     * right after each one.
     */
    public interface DialogClickCallback {
        //继续下载
        void onConfirmDownload();

        //取消
        void onCancel();
    }
}

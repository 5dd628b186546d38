/*
 * Shows download and operation progress in a PopupWindow centred over the activity's decor view,
 * with a CircleProgressBar, a status text, and a success or failure icon. showDownLoadStartWindow
 * or showDownloadWindow builds the popup only while mPopWindow is null, then shows it after a 300
 * ms delay. Status updates are posted to the UI thread through runOnUiThread, so progress can be
 * reported from worker threads. releaseDownloadWindow dismisses the popup and drops the
 * references. showNetDialog calls onConfirmDownload directly on Wi-Fi, and otherwise asks for
 * confirmation through one reused CommonDialog.
 */
package com.web.old.fly.view;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvinix.http.okgoclient.network.NetworkChecker;
import com.syvinix.http.okgoclient.network.NetworkReceiver;
import com.web.old.R;
import com.web.old.fly.utils.CDisplayUtils;
import com.web.old.fly.utils.CLogger;

/**
 * 下载进度弹窗
 */
public class OralDownLoadDialog {
    //进度条宽
    private static final int DIALOG_DOWNLOAD_WIDTH = 200;
    //进度条高
    private static final int DIALOG_DOWNLOAD_HEIGHT = 150;
    //成功
    public static final int OPERATION_SUCCESS = 1;
    //失败
    public static final int OPERATION_FAILURE = 2;
    //进行中
    public static final int OPERATION_PROGRESS = 0;
    //弹窗显示元素
    public PopupWindow mPopWindow;
    /**
     * This is the anchor for showAtLocation. It is set in the constructor and cleared by
     * releaseDownloadWindow, and every show path requires it to be non-null.
     */
    private View mParentView;
    private CircleProgressBar mProgressBar;
    private ImageView mFailedOrSuccessIv;
    private TextView mDialogMsgTv;
    public final String TAG="OralDownLoadDialog";
    private final Activity mCtx;

    /**
     * Taken from the NetworkReceiver singleton at construction and used only for the Wi-Fi check
     * in showNetDialog.
     */
    private final NetworkChecker networkChecker;

    /**
     * The delay in milliseconds before the popup is shown, in both show paths.
     */
    private final int mDelayData = 300;

    public OralDownLoadDialog(Activity ctx) {
        mCtx = ctx;
        if (mParentView == null) {
            mParentView = ctx.getWindow().getDecorView();
        }
        networkChecker = NetworkReceiver.getInstance().getNetworkChecker();
    }

    /**
     * mDialogMsgTv is null until a popup is built; calls made before that are ignored.
     */
    private void setPopWindowText(String text) {
        if (mDialogMsgTv != null)
            mDialogMsgTv.setText(text);
    }

    private void showDownloadingProgressIcon() {
        setPopWindowText("下载中");
        if (mProgressBar != null && mFailedOrSuccessIv != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mFailedOrSuccessIv.setVisibility(View.GONE);
        }
    }

    /**
     * isShowing is checked on the calling thread and the dismiss itself is posted to the UI
     * thread; a failure at either stage is only printed.
     */
    public void dismissDownloadWindow() {
        try {
            if (mCtx != null && mPopWindow != null && mPopWindow.isShowing()) {
                mCtx.runOnUiThread(() -> {
                    try {
                        mPopWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a popup exists and is currently showing.
     */
    public boolean downDialogIsShowing() {
        boolean isShowing = false;
        if (mPopWindow != null) {
            isShowing = true;
        }
        if (mPopWindow != null && !mPopWindow.isShowing()) {
            isShowing = false;
        }
        return isShowing;
    }

    /**
     * After this call, the next show call builds a new popup, but the anchor is now null, so the
     * delayed showAtLocation checks no longer pass.
     */
    public void releaseDownloadWindow() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
        if (mProgressBar != null) {
            mProgressBar = null;
        }
        if (mParentView != null) {
            mParentView = null;
        }
    }

    /**
     * Shows the existing popup again at the centre of the anchor. It does nothing before the popup
     * is created or after it is released.
     */
    public void resetDownloadWindowLocation() {
        if (mPopWindow != null && mParentView != null) {
            mPopWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Can be called from a worker thread. The float is truncated to an int, so 42.9 becomes 42.
     */
    public void setPopProgress(final float progress) {
        mCtx.runOnUiThread(() -> {
            if (mProgressBar != null) {
                mProgressBar.setProgress((int) progress);
            }
        });
    }

    public void showDownLoadStartWindow() {
        try {
            if (mCtx != null && mPopWindow == null) {
                final View view = LayoutInflater.from(mCtx).inflate(R.layout.common_dialog_loadpage, null);
                //屏幕大小
                int dialogWidth = DIALOG_DOWNLOAD_WIDTH;
                int dialogHeight = DIALOG_DOWNLOAD_HEIGHT;
                // Landscape uses a fixed 200x150 dp popup. Portrait uses the full screen width and
                // 80% of the screen height; for example, 1920 becomes 1536.
                switch (mCtx.getResources().getConfiguration().orientation) {
                    //横屏坐标
                    case ORIENTATION_LANDSCAPE:
                        dialogWidth = CDisplayUtils.getScreenWidth();
                        dialogHeight = CDisplayUtils.getScreenHeight();
                        dialogWidth = CDisplayUtils.dp2px(DIALOG_DOWNLOAD_WIDTH);
                        dialogHeight = CDisplayUtils.dp2px(DIALOG_DOWNLOAD_HEIGHT);
                        mPopWindow = new PopupWindow(view, dialogWidth, dialogHeight);
                        break;
                    case ORIENTATION_PORTRAIT:
                        //宽度
                        dialogWidth = CDisplayUtils.getScreenWidth();
                        //高度
                        dialogHeight = CDisplayUtils.getScreenHeight();
                        dialogHeight=(int)(dialogHeight*0.8);
                        mPopWindow = new PopupWindow(view, dialogWidth, dialogHeight);
                        break;
                    default:
                        break;
                }
                mProgressBar = (CircleProgressBar) view.findViewById(R.id.tutor_circle_progress);
                mDialogMsgTv = (TextView) view.findViewById(R.id.tutor_progress_msg);
                mFailedOrSuccessIv = (ImageView) view.findViewById(R.id.error_or_success_iv);
                mPopWindow.setBackgroundDrawable(new BitmapDrawable());
                // With focusable false, key input stays with the activity. The popup accepts
                // touches inside it, but outside touches are not delivered to it.
                mPopWindow.setFocusable(false);
                mPopWindow.setTouchable(true);
                mPopWindow.setOutsideTouchable(false);
                mProgressBar.setProgress(0);
                mProgressBar.setMaxProgress(100);

            }
            // new Handler() binds to the current thread's looper, so wrapping it in runOnUiThread
            // guarantees the main looper. The delayed block checks the activity and the references
            // again because they can change within 300 ms.
            mCtx.runOnUiThread(() -> {
                new Handler().postDelayed(() -> {
                    if (mCtx != null && !mCtx.isFinishing() && mParentView != null && mPopWindow != null) {
                        mPopWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
                    }
                    // The status switches to the downloading state even when the popup could not
                    // be shown.
                    showDownloadingProgressIcon();
                }, mDelayData);
            });
        } catch (Exception e) {
            e.printStackTrace();
            CLogger.e("OralDownLoadDialog", "下载进度弹窗出错,错误信息=====>"+e.getMessage());
        }
    }

    /**
     * Hides and resets the ring, shows the failure icon, and displays errorMsg as the status text.
     */
    public void showDownloadFailed(String errorMsg) {
        mCtx.runOnUiThread(() -> {
            setPopWindowText(errorMsg);
            if (mProgressBar != null && mFailedOrSuccessIv != null) {
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                mFailedOrSuccessIv.setVisibility(View.VISIBLE);
                mFailedOrSuccessIv.setBackgroundResource(R.mipmap.common_load_failed);
            }
        });
    }

    /**
     * Same as showDownloadFailed but with the success icon; the parameter is shown as the status
     * text.
     */
    public void showDownloadFinish(String errorMsg) {
        mCtx.runOnUiThread(() -> {
            setPopWindowText(errorMsg);
            if (mProgressBar != null && mFailedOrSuccessIv != null) {
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                mFailedOrSuccessIv.setVisibility(View.VISIBLE);
                mFailedOrSuccessIv.setBackgroundResource(R.mipmap.common_load_success);
            }
        });
    }

    /**
     * Unlike showDownLoadStartWindow, the size ignores orientation: full width and 80% of the
     * height. The Handler is created on the calling thread, so this method needs a thread with a
     * Looper; otherwise the catch below absorbs the failure.
     */
    public void showDownloadWindow(String msgStr) {
        try {
            if (mCtx != null && mPopWindow == null) {
                final View view = LayoutInflater.from(mCtx).inflate(R.layout.common_dialog_loadpage, null);
                //屏幕大小
                int screenWidth = CDisplayUtils.getScreenWidth();
                int screenHeight = CDisplayUtils.getScreenHeight();
                int dialogWidth = screenWidth;
                int dialogHeight = (int)(screenHeight*0.8);
                mPopWindow = new PopupWindow(view, dialogWidth, dialogHeight);
                mProgressBar = (CircleProgressBar) view.findViewById(R.id.tutor_circle_progress);
                mDialogMsgTv = (TextView) view.findViewById(R.id.tutor_progress_msg);
                mFailedOrSuccessIv = (ImageView) view.findViewById(R.id.error_or_success_iv);
                mPopWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopWindow.setFocusable(false);
                mPopWindow.setTouchable(true);
                mPopWindow.setOutsideTouchable(false);
                mProgressBar.setProgress(0);
                mProgressBar.setMaxProgress(100);
            }
            new Handler().postDelayed(() -> {
                if (mCtx != null && !mCtx.isFinishing() && mParentView != null && mPopWindow != null) {
                    mPopWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
                }
            }, mDelayData);
            // Runs right away, before the delayed show: it sets the text to msgStr followed by
            // "中……" and hides both the ring and the icon.
            showOperationWindow(OPERATION_PROGRESS, msgStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Wi-Fi the dialog is skipped and onConfirmDownload runs on the UI thread, so listener must
     * not be null. Otherwise the single CommonDialog is created once and its callback and texts
     * are replaced on each call, with fixed button labels. Nothing happens if the activity is
     * finishing.
     */
    public void showNetDialog(final CommonDialog.DialogClickCallback listener, String message) {
        if (mCtx != null && !mCtx.isFinishing()) {
            mCtx.runOnUiThread(() -> {
                if(networkChecker.isWifi()){
                    listener.onConfirmDownload();
                }else{
                    if (showNewDialog==null) {
                        showNewDialog = new CommonDialog(mCtx);
                    }
                    showNewDialog.setDownloadWarningCallback(listener);
                    showNewDialog.setDialogContent(message,"取消","继续");
                    showNewDialog.show();
                }
            });
        }
    }
    /**
     * Created on the first non-Wi-Fi call to either showNetDialog overload and reused after that.
     */
    private CommonDialog showNewDialog;

    /**
     * The text first gets the in-progress suffix, which success or failure then overwrite; for
     * example, msgStr "下载" becomes "下载成功". Any type other than OPERATION_PROGRESS or
     * OPERATION_SUCCESS is treated as failure, and the ring is always hidden.
     */
    public void showOperationWindow(final int operationType, final String msgStr) {
        mCtx.runOnUiThread(() -> {
            setPopWindowText(msgStr + "中……");
            if (mProgressBar != null && mFailedOrSuccessIv != null) {
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                if (operationType == OPERATION_PROGRESS) {
                    mFailedOrSuccessIv.setVisibility(View.GONE);
                } else if (operationType == OPERATION_SUCCESS) {
                    mFailedOrSuccessIv.setVisibility(View.VISIBLE);
                    mFailedOrSuccessIv.setBackgroundResource(R.mipmap.common_load_success);
                    setPopWindowText(msgStr + "成功");
                } else {
                    mFailedOrSuccessIv.setVisibility(View.VISIBLE);
                    mFailedOrSuccessIv.setBackgroundResource(R.mipmap.common_load_failed);
                    setPopWindowText(msgStr + "失败");
                }
            }
        });
    }

    /**
     * Same flow as the two-argument overload, but the caller chooses the button labels.
     */
    public void showNetDialog(final CommonDialog.DialogClickCallback listener, String message, String cancelText, String sureText) {
        if (mCtx != null && !mCtx.isFinishing()) {
            mCtx.runOnUiThread(() -> {
                if(networkChecker.isWifi()){
                    //wifi状态下,直接调用
                    listener.onConfirmDownload();
                }else{
                    if (showNewDialog==null) {
                        showNewDialog = new CommonDialog(mCtx);
                    }
                    showNewDialog.setDownloadWarningCallback(listener);
                    showNewDialog.setDialogContent(message,cancelText, sureText);
                    showNewDialog.show();
                }
            });
        }
    }
}

/*
 * Modal dialog with a title, a styled detail text and one button whose only action is to dismiss
 * it. The back key and touches outside the dialog do not close it. setAuthority fills the title
 * and button text and builds the details from two parallel arrays, one of message pieces and one
 * of color strings. The first piece is colored, the second is drawn as a clickable span without an
 * underline, and any later pieces are appended plain. setAuthority can be called again, because it
 * clears the details before rebuilding them.
 */
package com.syvinix.webplugins.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvinix.webplugins.R;

public class ConfirmDialog extends Dialog {

    private TextView mTitle;
    private TextView mDetails;
    private TextView mConfirmBtn;

    public ConfirmDialog(Context context) {
        super(context, R.style.pluginConfirmDialog);

        // The layout must be set before the findViewById calls, otherwise the lookups find no
        // views.
        setContentView(R.layout.confirm_dialog_layout);
        mTitle = (TextView) findViewById(R.id.id_tv_loadingmsg);
        mConfirmBtn = (TextView) findViewById(R.id.vip_confirm_btn);
        mDetails = (TextView) findViewById(R.id.id_loadingmsg);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.setDimAmount(0.75f);
        this.setCancelable(false);//返回键
        this.setCanceledOnTouchOutside(false);//屏幕外点击

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for every key skips Dialog's own key handling, including the back key,
        // so together with setCancelable(false) only the button closes the dialog.
        return false;
    }

    public void setAuthority(String title, String[] msgArr, String[] wordColorArr, String btnStr) {
        mTitle.setText(title);
        mConfirmBtn.setText(btnStr);

        // Cleared first so a repeated call does not append to old text, and so the details stay
        // empty when the arrays are rejected below.
        mDetails.setText("");
        // Both arrays must be non-empty and of equal length; otherwise only the title and button
        // text are set.
        if (msgArr == null || msgArr.length <= 0 || wordColorArr.length <= 0 || msgArr.length != wordColorArr.length){
            return;
        }

        for (int i=0; i< msgArr.length; i++){
            String item = msgArr[i];
            String color = wordColorArr[i];
            SpannableStringBuilder descForeground = new SpannableStringBuilder(item);
            // Only indexes 0 and 1 get styling. For example, pieces {"A","B","C"} with colors
            // {"#FF0000","#0000FF","#000000"} show A in red, B in blue without an underline, and C
            // in the default text color, since its color entry is never read.
            if (i == 0){
                // 设置第一段文字颜色
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(color));
                descForeground.setSpan(redSpan, 0, item.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (i == 1){
                // 设置第二段文字颜色（无下划线的可点击样式）
                descForeground.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View view) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor(color));
                        ds.setUnderlineText(false);
                    }

                }, 0, item.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            mDetails.append(descForeground);

        }
        // A highlight color of 0 is transparent, so tapping the clickable piece shows no highlight
        // box.
        mDetails.setHighlightColor(0);
        // ClickableSpan only receives touches when the TextView uses LinkMovementMethod.
        mDetails.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

/*
 * Shares one dialog among overlapping callers by counting show and dismiss calls. The dialog
 * appears on the first show and hides only when the count falls back to zero. Subclasses supply it
 * through getDialog, which the constructor calls once, failing with a NullPointerException if it
 * returns null.
 */
package com.web.old.fly.httpPlus;

import android.app.Dialog;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SingleDialogHelper<D extends Dialog> {
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    private D dialog;


    public SingleDialogHelper() {
        if (dialog == null) {
            dialog = getDialog();
            check();
        }
    }

    private void check() {
        Objects.requireNonNull(dialog, "dialog为空");
    }

    public abstract D getDialog();

    /**
     * Example: show, show, dismiss leaves the count at 1 and the dialog visible, and a second
     * dismiss hides it. A dismiss at count 0 does nothing.
     */
    public void dismiss() {
        if (atomicInteger.get() > 0) {
            if (atomicInteger.decrementAndGet() == 0) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Hides the dialog whatever the count and resets the count to 0, so the next show displays it
     * again.
     */
    public void release() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        atomicInteger.set(0);
    }

    public void show() {
        if (atomicInteger.get() == 0) {
            dialog.show();
        }
        atomicInteger.incrementAndGet();
    }
}

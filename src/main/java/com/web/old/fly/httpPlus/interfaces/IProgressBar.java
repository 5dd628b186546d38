/*
 * Contract for a Dialog-backed progress indicator, shown with optional text and dismissed when
 * work ends.
 */
package com.web.old.fly.httpPlus.interfaces;

import android.app.Dialog;

import androidx.annotation.StringRes;

public interface IProgressBar<D extends Dialog> {

    public void show();

    public void show(Character characters);

    public void show(@StringRes int message);

    public void dismiss();

    public D getDialog();

}

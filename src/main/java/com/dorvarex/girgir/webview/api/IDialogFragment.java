package com.dorvarex.girgir.webview.api;

import androidx.fragment.app.FragmentManager;

/**
 * A web page shown as a dialog fragment.
 */
public interface IDialogFragment {
    void setDialogBuilder(DialogBuilder dialogBuilder);

    boolean isAdded();

    void show(FragmentManager manager, String tag);

    void dismissAllowingStateLoss();
}

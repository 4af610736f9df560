package com.dorvarex.girgir.webview.api;

import android.app.Dialog;

/**
 * Builds the dialog a web view dialog fragment shows instead of its default one.
 */
public interface DialogBuilder {
    Dialog onCreateDialog();
}

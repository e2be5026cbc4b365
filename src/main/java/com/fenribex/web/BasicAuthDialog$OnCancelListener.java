package com.fenribex.web;

/**
 * Called when BasicAuthDialog is closed with Cancel.
 */
public interface BasicAuthDialog$OnCancelListener {

    void onCancel();

}

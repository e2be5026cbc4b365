package com.fenribex.web;

/**
 * Receives the credentials entered in BasicAuthDialog when OK is pressed.
 */
public interface BasicAuthDialog$OnOkListener {

    void onOk(String user, String pass);

}

package com.fenribex.view;

/**
 * Called when the AddressBar's reload icon is tapped.
 */
public interface OnReloadListener {

  public void onReload();

}

package com.fenribex.view;

/**
 * Called when the AddressBar's stop icon is tapped.
 */
public interface OnStopListener {

  public void onStop();

}

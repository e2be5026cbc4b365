package com.fenribex.view;

/**
 * Receives the text submitted from the AddressBar.
 */
public interface OnAddressListener {

  public void onAddress(String address);

}

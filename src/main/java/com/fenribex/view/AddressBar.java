/*
 * A text field for typing an address, with one button at its end that acts as reload, stop or
 * clear. Callers choose the unfocused button through showReloadButton, showStopButton and
 * hideButton, which set currentIcon. While the field has focus, focusedStopIcon is shown instead
 * and a tap clears the text; losing focus restores currentIcon. Enter or an editor action sends
 * the text to the address listener, and button taps reach the reload or stop listener. Each
 * listener is optional, and an unset one makes its callback do nothing.
 */
package com.fenribex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenribex.R;

public class AddressBar extends AutoCompleteTextViewWithCompoundDrawables {

  private OnAddressListener addressListener;
  private OnReloadListener reloadListener;
  private OnStopListener stopListener;

  /**
   * currentIcon records what the end button means when unfocused, and hasFocus mirrors the focus
   * state; both are package-private so the nested listeners can update them.
   */
  Drawable stopIcon, reloadIcon, focusedStopIcon, currentIcon;
  boolean hasFocus;

  public AddressBar(Context context) {
    super(context);
    initialize();
  }

  public AddressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public AddressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  /**
   * Bounds are set to intrinsic size because setCompoundDrawables draws at each drawable's own
   * bounds, and the parent's touch test reads those bounds too. focusedStopIcon is a separate
   * drawable from the same resource. currentIcon starts null, so no button shows until a show
   * method is called.
   */
  private void initialize() {

    reloadIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_addressbar_refresh);
    reloadIcon.setBounds(0, 0, reloadIcon.getIntrinsicWidth(), reloadIcon.getIntrinsicHeight());
    stopIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_addressbar_stop);
    stopIcon.setBounds(0, 0, stopIcon.getIntrinsicWidth(), stopIcon.getIntrinsicHeight());
    focusedStopIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_addressbar_stop);
    focusedStopIcon.setBounds(0, 0, focusedStopIcon.getIntrinsicWidth(), focusedStopIcon.getIntrinsicHeight());

    setOnEditorActionListener(new AddressBarOnEditorActionListener(this));
    setOnKeyListener(new AddressBarOnKeyListener(this));
    setOnFocusChangeListener(new AddressBarOnFocusChangeListener(this));

    setDrawableClickListener(new DrawableClickListener() {

      @Override
      public void onClick(DrawablePosition target) {
        // Only the end button is handled; a focused tap always clears, and otherwise the action is
        // chosen by comparing currentIcon by identity.
        if (target == DrawablePosition.END) {
          if (hasFocus) {
            getEditableText().clear();
          } else if (currentIcon == reloadIcon) {
            onRefresh();
          } else if (currentIcon == stopIcon) {
            onStop();
          }
        }
      }

    });

  }

  final void onAddress(String address) {
    if (addressListener != null) {
      addressListener.onAddress(address);
    }
  }

  final void onRefresh() {
    if (reloadListener != null) {
      reloadListener.onReload();
    }
  }

  final void onStop() {
    if (stopListener != null) {
      stopListener.onStop();
    }
  }

  public String getAddress() {
    return getText().toString();
  }

  /**
   * Unlike the show methods, this replaces the drawable even while focused.
   */
  public void hideButton() {
    currentIcon = null;
    setCompoundDrawables(null, null, currentIcon, null);
  }

  public void setAddress(String address) {
    setText(address);
  }

  public void setOnAddressListener(OnAddressListener addressListener) {
    this.addressListener = addressListener;
  }

  public void setOnReloadListener(OnReloadListener reloadListener) {
    this.reloadListener = reloadListener;
  }

  public void setOnStopListener(OnStopListener stopListener) {
    this.stopListener = stopListener;
  }

  /**
   * While focused, this only records the choice; the focus listener shows it once focus leaves.
   */
  public void showReloadButton() {
    currentIcon = reloadIcon;
    if (hasFocus) return;
    setCompoundDrawables(null, null, currentIcon, null);
  }

  public void showStopButton() {
    currentIcon = stopIcon;
    if (hasFocus) return;
    setCompoundDrawables(null, null, currentIcon, null);
  }

  private static final class AddressBarOnEditorActionListener implements TextView.OnEditorActionListener {

    private AddressBar addressBar;

    AddressBarOnEditorActionListener(AddressBar addressBar) {
      this.addressBar = addressBar;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
      // Only key-down events act; a null event, which an on-screen keyboard action can send,
      // passes.
      if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return false;
      if (!(actionId == EditorInfo.IME_ACTION_GO
              || actionId == EditorInfo.IME_ACTION_NEXT
              || actionId == EditorInfo.IME_ACTION_SEARCH
              || actionId == EditorInfo.IME_ACTION_DONE
              || actionId == EditorInfo.IME_ACTION_SEND
              || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        return false;
      }
      // The keyboard is hidden before the address is reported.
      InputMethodManager manager = (InputMethodManager) addressBar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      manager.hideSoftInputFromWindow(addressBar.getWindowToken(), 0);
      addressBar.onAddress(addressBar.getAddress());
      return true;
    }

  }


  private static final class AddressBarOnFocusChangeListener implements View.OnFocusChangeListener {

    private AddressBar addressBar;

    AddressBarOnFocusChangeListener(AddressBar addressBar) {
      this.addressBar = addressBar;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
      // Ignores focus changes of any other view.
      if (v != this.addressBar) return;
      if (hasFocus) {
        addressBar.setCompoundDrawables(null, null, addressBar.focusedStopIcon, null);
        addressBar.hasFocus = true;
      } else {
        addressBar.setCompoundDrawables(null, null, addressBar.currentIcon, null);
        addressBar.hasFocus = false;
      }
    }

  }


  private static final class AddressBarOnKeyListener implements View.OnKeyListener {

    private AddressBar addressBar;

    AddressBarOnKeyListener(AddressBar addressBar) {
      this.addressBar = addressBar;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
      // Enter is handled on key down and its other events are consumed; every other key passes
      // through, so Back still reaches the activity.
      if (event.getAction() != KeyEvent.ACTION_DOWN) {
        return keyCode == KeyEvent.KEYCODE_ENTER;
      }
      switch (keyCode) {
        case KeyEvent.KEYCODE_ENTER:
          addressBar.onAddress(addressBar.getAddress());
          return true;
      }
      return false;
    }

  }


}

package com.fenribex.view;

/**
 * Told which compound drawable of an AutoCompleteTextViewWithCompoundDrawables was touched.
 */
public interface DrawableClickListener {

  public static enum DrawablePosition { TOP, BOTTOM, START, END }

  public void onClick(DrawablePosition target);

}

/*
 * An AutoCompleteTextView that remembers its four compound drawables and reports a touch-down on
 * one of them to a DrawableClickListener by position. setCompoundDrawables stores each drawable
 * before passing it on, and onTouchEvent checks bottom, top, start and end in that order, with the
 * first hit winning. Touch coordinates are relative to the view while the drawables' bounds are
 * their own, so the start and end tests shift the touch point before comparing.
 */
package com.fenribex.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class AutoCompleteTextViewWithCompoundDrawables extends AutoCompleteTextView {

  private Drawable bottomDrawable;
  private Drawable endDrawable;
  private Drawable startDrawable;
  private Drawable topDrawable;

  private DrawableClickListener drawableClickListener;

  public AutoCompleteTextViewWithCompoundDrawables(Context context) {
    super(context);
  }

  public AutoCompleteTextViewWithCompoundDrawables(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AutoCompleteTextViewWithCompoundDrawables(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void finalize() throws Throwable {
    endDrawable = null;
    bottomDrawable = null;
    startDrawable = null;
    topDrawable = null;
    super.finalize();
  }

  /**
   * Bottom and top hits notify the listener and still run normal handling. Start and end hits turn
   * the event into a cancel and return false, so the text view does not act on it and this view
   * gets no further events of that gesture.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      if (bottomDrawable != null && bottomDrawable.getBounds().contains(x, y)) {
        if (drawableClickListener != null) {
          drawableClickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
          return super.onTouchEvent(event);
        }
      }

      if (topDrawable != null && topDrawable.getBounds().contains(x, y)) {
        if (drawableClickListener != null) {
          drawableClickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
          return super.onTouchEvent(event);
        }
      }

      if (startDrawable != null) {
        Rect bounds = startDrawable.getBounds();
        float density = getResources().getDisplayMetrics().density;
        // 13dp of extra touch area around the drawable
        double padding = density * 13.0F;
        // 13dp rounded to pixels; at density 2.0 this gives 26 px.
        int delta = (int) (padding + 0.5D);
        int x1 = x;
        int y1 = y;
        // Outside the bounds, both coordinates shift back by delta, each keeping its old value if
        // the shift reaches zero or below, and then the smaller is used for both. Example: 48 px
        // bounds from 0, touch (60, 20), delta 26 gives (34, 20), which hits START.
        if (!bounds.contains(x, y)) {
          x1 = x - delta;
          y1 = y - delta;
          if (x1 <= 0) {
            x1 = x;
          }
          if (y1 <= 0) {
            y1 = y;
          }
          if (x1 < y1) {
            y1 = x1;
          }
        }
        if (bounds.contains(x1, y1)) {
          if (drawableClickListener != null) {
            drawableClickListener.onClick(DrawableClickListener.DrawablePosition.START);
            event.setAction(MotionEvent.ACTION_CANCEL);
            return false;
          }
        }
      }
      if (endDrawable != null) {
        Rect bounds = endDrawable.getBounds();
        float density = getResources().getDisplayMetrics().density;
        double padding = density * 13.0F;
        int delta = (int) (padding + 0.5D);
        // Mirrors x by measuring from the right edge less delta, so bounds starting at 0 cover
        // touches near the right side. Width 500, touch (460, 40): x1 = 14, y1 = 14, a hit on a 48
        // px icon; touch x 490 gives -16, raised to 10.
        int x1 = getWidth() - (x + delta);
        int y1 = y - delta;
        if (x1 <= 0) {
          x1 += delta;
        }
        if (y1 <= 0) {
          y1 = y;
        }
        if (bounds.contains(x1, y1)) {
          if (drawableClickListener != null) {
            drawableClickListener.onClick(DrawableClickListener.DrawablePosition.END);
            event.setAction(MotionEvent.ACTION_CANCEL);
            return false;
          }
        }
      }
    }

    return super.onTouchEvent(event);
  }

  /**
   * left is kept as the start drawable and right as the end drawable, which the touch test relies
   * on.
   */
  @Override
  public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
    startDrawable = left;
    endDrawable = right;
    this.topDrawable = top;
    this.bottomDrawable = bottom;
    super.setCompoundDrawables(left, top, right, bottom);
  }

  public void setDrawableClickListener(DrawableClickListener listener) {
    this.drawableClickListener = listener;
  }

}

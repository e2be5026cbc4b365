package com.fenribex.util;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * UI related util class
 */
public class UIUtils {

	/**
	 * Adds empty spacer views aSizeDp tall at the top and bottom. ListView positions then include
	 * the header. Before API 19, headers must be added before setAdapter.
	 */
	public static void addHeaderAndFooterViews(ListView aListView, int aSizeDp) {
		int size = (int) convertDpToPixel(aSizeDp, aListView.getContext());
		View headerView = new View(aListView.getContext());
		View footerView = new View(aListView.getContext());
		AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size);
		AbsListView.LayoutParams footerLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size);
		headerView.setLayoutParams(headerLayoutParams);
		footerView.setLayoutParams(footerLayoutParams);
		aListView.addHeaderView(headerView);
		aListView.addFooterView(footerView);
	}

	/**
	 * Each frame writes the animated value into the layout height, so the view must already have
	 * layout params. The animator is not returned, so the caller cannot cancel it.
	 */
	public static void animateHeight(final View aView, int aFrom, int aTo, int aDurationMillis) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(aFrom, aTo);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeight(aView, (Integer) animation.getAnimatedValue());
			}
		});
		valueAnimator.setDuration(aDurationMillis);
		valueAnimator.start();
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float convertDpToPixel(float dp, Context context) {
		return convertDpToPixel(dp, context.getResources());
	}

	public static float convertDpToPixel(float dp, Resources resources) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the density scale, so 8dp at 480 dpi gives 24 px. Callers that cast
		// to int truncate the fraction.
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 * 
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into dp
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * Returns the first ImageButton child, or null if there is none.
	 */
	public static View findToolbarHomeView(Toolbar aToolbar) {
		for (int i = 0; i != aToolbar.getChildCount(); ++i) {
			View child = aToolbar.getChildAt(i);
			if (child instanceof ImageButton) {
				return child;
			}
		}
		// this means we didnt find the navigation button
		return null;
	}

	/**
	 * This method gets the Toolbar and menu item id and search for the menu item view.
	 * 
	 * @param aToolbar
	 *            The toolbar to search the menu item
	 * @param aIdResId
	 *            The menu item id
	 * @return The found menu item view or null if not found
	 */
	public static View findToolbarMenuItemView(final Toolbar aToolbar, final int aIdResId) {
		// Only items shown as action buttons are ActionMenuItemView children. Overflow items, or a
		// menu not yet inflated, give null.
		for (int i = 0; i < aToolbar.getChildCount(); i++) {
			final View currentView = aToolbar.getChildAt(i);
			if (currentView instanceof ActionMenuView) {
				final ViewGroup menuView = (ViewGroup) currentView;
				for (int q = 0; q < menuView.getChildCount(); q++) {
					final View childView = menuView.getChildAt(q);
					if (childView instanceof ActionMenuItemView) {
						final ActionMenuItemView actionMenuItemView = (ActionMenuItemView) childView;
						if (actionMenuItemView.getItemData().getItemId() == aIdResId) {
							// the menu item was found
							return actionMenuItemView;
						}
					}
				}
			}
		}
		return null;
	}

	public static View findToolbarMenuView(Toolbar aToolbar) {
		for (int i = 0; i != aToolbar.getChildCount(); ++i) {
			View child = aToolbar.getChildAt(i);
			if (child instanceof ActionMenuView) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Sets an end margin on the FAB below API 21.
	 */
	public static void fixFabMargins(Context context, FloatingActionButton floatingActionButton) {
		// Replaces all four margins: the right margin becomes 8dp and the others become 0. The
		// cast needs a parent whose layout params carry margins.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatingActionButton
					.getLayoutParams();
			lp.setMargins(0, 0, (int) convertDpToPixel(8, context), 0);
			floatingActionButton.setLayoutParams(lp);
		}
	}

	/**
	 * Only on API 21+, the status bar height is added to both the top padding and the height, so
	 * the content keeps its size below the status bar. Each call adds it again, and the height
	 * must be a fixed pixel value. The change is picked up on the next layout, since
	 * setLayoutParams is not called.
	 */
	public static void fixNavigationMenuHeaderPaddingAndHeight(Context context, View navigationMenuHeader) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int statusBarHeight = getStatusBarHeight(context);
			navigationMenuHeader.setPadding(0, statusBarHeight, 0, 0);
			navigationMenuHeader.getLayoutParams().height += statusBarHeight;
		}
	}

	/**
	 * A method to find height of the status bar
	 * 
	 * @param context
	 * @return status bar height
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the framework dimen by name. If the lookup fails, the result stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Calculate the required dimensions for screen-shot based on device
	 * dimensions
	 * 
	 * @param aContext
	 *            any context to get dimension resources and display metrics
	 * @return the required width and height for the screen shot
	 */
	public static Dimension getThumbScreenShotDimension(Context aContext) {
		DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();

		// Returns the full screen width with a height scaled by this width ratio, so shrinking the
		// shot to the screen width minus 24dp yields a thumb 106dp tall.
		int screenShotWidthPx = metrics.widthPixels - (int) convertDpToPixel(24, aContext);
		int thumbHeightPx = (int) convertDpToPixel(106, aContext);

		// Scale factor from the narrower preview width back to full width. For example, on a 1080
		// px screen at density 3 the preview is 1008 px and the thumb is 318 px, so widthRatio ≈
		// 1.0714 and the height is round(340.7) = 341.
		double widthRatio = (double) metrics.widthPixels / screenShotWidthPx;

		int screenWidth = metrics.widthPixels;
		int screenshotHeight = (int) Math.round(thumbHeightPx * widthRatio);

		return new Dimension(screenWidth, screenshotHeight);
	}

	/**
	 * Hide virtual keyboard
	 * 
	 * @param aItemView
	 *            the view containing the editable text
	 */
	public static void hideSoftKeyboard(Context aContext, View aItemView) {
		InputMethodManager inputManager = (InputMethodManager) aContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null)
			inputManager.hideSoftInputFromWindow(aItemView.getWindowToken(), 0);
	}

	/**
	 * Hides every child except the given view. showToolbarControls reverses this by making all the
	 * others visible, including any that were hidden beforehand.
	 */
	public static View hideToolbarControls(Toolbar aToolbar, View aSearchMenuItemView) {
		for (int i = 0; i != aToolbar.getChildCount(); ++i) {
			View child = aToolbar.getChildAt(i);
			if (child != aSearchMenuItemView) {
				child.setVisibility(View.GONE);
			}
		}
		return null;
	}

	/**
	 * Set background deprecated method
	 */
	@SuppressLint("NewApi")
	public static void setBackground(View aView, Drawable aDrawable) {
		// Before API 16 only setBackgroundDrawable exists. This check covers the lint suppression.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			aView.setBackground(aDrawable);
		else
			aView.setBackgroundDrawable(aDrawable);
	}

	public static void setHeight(View aView, int aNewHeight) {
		ViewGroup.LayoutParams layoutParams = aView.getLayoutParams();
		layoutParams.height = aNewHeight;
		aView.setLayoutParams(layoutParams);
	}

	public static void setPadding(View view, int paddingValue) {
		view.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
	}

	public static void setToolbarContentInsets(Toolbar toolbar, int insetsStart, int insetsEnd) {
		// Sets both pairs so the same insets apply whether the toolbar resolves left/right or
		// start/end.
		toolbar.setContentInsetsAbsolute(insetsStart, insetsEnd);
		toolbar.setContentInsetsRelative(insetsStart, insetsEnd);
	}

	public static void setToolbarDrawablesColorFilter(Toolbar toolbar, ColorFilter colorFilter) {
		// Only ImageButton children, such as the navigation button, are tinted. Action menu items
		// are left as they are.
		for (int i = 0; i != toolbar.getChildCount(); ++i) {
			View child = toolbar.getChildAt(i);
			if (child instanceof ImageButton) {
				ImageButton button = (ImageButton) child;
				button.getDrawable().setColorFilter(colorFilter);
			}
		}
	}

	public static void showSoftKeyboard(final Context aContext, final View aItemView) {
		// Deferred with post so the view can take focus first. SHOW_IMPLICIT lets the input method
		// ignore the request.
		aItemView.post(new Runnable() {
			public void run() {
				// show keyboard
				InputMethodManager imm = (InputMethodManager) aContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(aItemView, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	public static View showToolbarControls(Toolbar aToolbar, View aSearchMenuItemView) {
		for (int i = 0; i != aToolbar.getChildCount(); ++i) {
			View child = aToolbar.getChildAt(i);
			if (child != aSearchMenuItemView) {
				child.setVisibility(View.VISIBLE);
			}
		}
		return null;
	}

}

/*
 * Drives the activity's support toolbar for whichever TopAppSection is current. activate stores
 * the section and then applies the settings it takes from the section's toolbar adapter: action
 * bar setup, size, background, tint, padding and insets, navigation indicator, title and custom
 * view. It then adds or removes a thin progress bar in the container and attaches itself to the
 * section's toolbar. Several public methods read the stored section without a null check, so they
 * need activate to have run first. A dimmer overlay and a two-drawable background transition share
 * the dimmed flag, so dimming and undimming alternate. fadeIn and fadeOut animate the alpha of all
 * toolbar children together.
 */
package com.fenribex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenribex.R;
import com.fenribex.MainActivity;
import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.adapter.ToolbarAdapter;
import com.fenribex.util.UIUtils;
import com.fenribex.view.sections.TopAppSectionManager;

import java.util.ArrayList;
import java.util.List;

public class MainToolbar {
    private TopAppSection topAppSection;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private MainActivity activity;
    /**
     * True from a dimming call until the matching undimming call; it makes repeated calls with the
     * same value do nothing.
     */
    private boolean dimmed;
    /**
     * Cross-fades from the normal toolbar drawable (layer 0) to the dark one (layer 1). It is
     * installed as the toolbar background only while dimming.
     */
    private TransitionDrawable backgroundTransition;
    /**
     * Reassigned on each activate by addProgressBar from the view found in the container, or from
     * a newly created bar.
     */
    private ProgressBar progressBar;

    public MainToolbar(final MainActivity activity, Toolbar toolbar, ActionBarDrawerToggle drawerToggle) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.drawerToggle = drawerToggle;
        // Both drawables are loaded once here, and the same TransitionDrawable is reused for every
        // dim and undim cycle.
        this.backgroundTransition = new TransitionDrawable(new Drawable[]{ContextCompat.getDrawable(activity, R.drawable.browser_toolbar_bg), ContextCompat.getDrawable(activity, R.drawable.browser_toolbar_bg_dark)});
    }

    /**
     * Keeps at most one progress bar, found by its id, in the container. If the section wants one,
     * it is created on first use (horizontal, full width, 3 dp high, hidden) or else reset to zero
     * and hidden, then added last. Otherwise any bar found is removed.
     */
    private void addProgressBar() {
        final FrameLayout container = (FrameLayout) activity.findViewById(R.id.container);
        progressBar = (ProgressBar) container.findViewById(R.id.progress_bar_over_container);

        if (topAppSection.hasProgressBar()) {
            if (progressBar == null) {
                progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setId(R.id.progress_bar_over_container);
                progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.browser_progress_bg));
                progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.convertDpToPixel(3, activity)));
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                container.removeView(progressBar);
            }

            container.addView(progressBar);
        } else {
            if (progressBar != null) {
                container.removeView(progressBar);
            }
        }
    }

    private void resize() {
        topAppSection.getToolbar().getAdapter().resize(toolbar);
    }

    private void setCustomView() {
        View customView = topAppSection.getToolbar().getAdapter().getCustomView(toolbar);

        // Only a non-null adapter view replaces the action bar's custom view; a null leaves the
        // previous one in place.
        if (customView != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setCustomView(customView);
        }
    }

    private void setTitle() {
        // Unlike setCustomView, this dereferences the support action bar directly, so it must
        // exist.
        activity.getSupportActionBar().setTitle(topAppSection.getToolbar().getAdapter().getTitle());
    }

    private void setup() {
        topAppSection.getToolbar().getAdapter().setupActionBar(activity.getSupportActionBar());
    }

    /**
     * The section is stored first because every following step reads it from the field. The
     * section's toolbar is attached only after all adapter settings and the progress bar have been
     * applied.
     */
    public void activate(TopAppSection topAppSection) {
        this.topAppSection = topAppSection;

        setup();
        resize();
        setBackground();
        setForeground();
        setPaddingAndContentInsets();
        setUpIndicator();
        setTitle();
        setCustomView();

        addProgressBar();

        this.topAppSection.getToolbar().attach(this);
    }

    /**
     * Does nothing before the first activate, while no section is set.
     */
    public void createOptionsMenu(Menu menu, TopAppSectionManager topAppSectionManager) {
        if (topAppSection != null) {
            topAppSection.getToolbar().createOptionsMenu(menu, topAppSectionManager);
        }
    }

    /**
     * When dimming, a black full-size overlay is laid over the container and its alpha fades from
     * 0 to 0.6 over 250 ms, while the toolbar cross-fades to the dark background. When undimming,
     * the overlay fades back to 0 and is removed at the end, and the toolbar transition is
     * reversed. The click listener is applied only to a newly created overlay.
     */
    public void dimBackground(boolean dim, View.OnClickListener listener) {
        final FrameLayout container = (FrameLayout) activity.findViewById(R.id.container);
        final View dimmer = container.findViewById(R.id.dimmer_view_over_container);

        if (dim) {
            if (!dimmed) {
                dimmed = true;

                View dimmerView = dimmer;

                if (dimmerView == null) {
                    LinearLayout newDimmer = new LinearLayout(toolbar.getContext());
                    newDimmer.setId(R.id.dimmer_view_over_container);
                    newDimmer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    newDimmer.setBackgroundColor(Color.BLACK);
                    newDimmer.setOnClickListener(listener);
                    container.addView(newDimmer);
                    dimmerView = newDimmer;
                } else {
                    // Removing and re-adding a reused overlay puts it above any views added to the
                    // container since it was created.
                    container.removeView(dimmer);
                    container.addView(dimmer);
                }

                ObjectAnimator.ofFloat(dimmerView, "alpha", 0, 0.6f).
                    setDuration(250).
                    start();

                // Installing the transition replaces whatever background the adapter had set.
                backgroundTransition.startTransition(250);
                UIUtils.setBackground(toolbar, backgroundTransition);
            }
        } else {
            if (dimmed) {
                dimmed = false;

                if (dimmer != null) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(dimmer, "alpha", 0.6f, 0).setDuration(250);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // Removal waits for the fade-out to finish, so the overlay disappears
                            // gradually rather than at once.
                            container.removeView(dimmer);
                        }
                    });
                    anim.start();
                }

                // The transition is reversed only if the toolbar still shows it. If setBackground
                // or activate replaced the background meanwhile, the adapter's background is left
                // alone.
                if (toolbar.getBackground() == backgroundTransition) {
                    backgroundTransition.reverseTransition(250);
                }
            }
        }
    }

    /**
     * Creates one linear alpha animator (0 to 1) per child present at call time and plays them
     * together. The set's 250 ms duration applies to every child animator. The optional listener
     * observes the set as a whole.
     */
    public void fadeIn(Animator.AnimatorListener listener) {
        List<Animator> animators = new ArrayList<>();

        for (int i = 0; i < toolbar.getChildCount(); i ++) {
            ObjectAnimator toolbarChildTransform = ObjectAnimator.ofFloat(
                toolbar.getChildAt(i),
                "alpha",
                0,
                1
            );

            toolbarChildTransform.setInterpolator(new LinearInterpolator());

            animators.add(toolbarChildTransform);
        }

        AnimatorSet as = new AnimatorSet();
        as.setDuration(250);
        as.playTogether(animators);

        if (listener != null) {
            as.addListener(listener);
        }

        as.start();
    }

    /**
     * Mirror of fadeIn from alpha 1 to 0. The children stay in the layout with zero alpha, so only
     * fadeIn or another alpha change shows them again.
     */
    public void fadeOut(Animator.AnimatorListener listener) {
        List<Animator> animators = new ArrayList<>();

        for (int i = 0; i < toolbar.getChildCount(); i ++) {
            ObjectAnimator toolbarChildTransform = ObjectAnimator.ofFloat(
                    toolbar.getChildAt(i),
                    "alpha",
                    1,
                    0
            );

            toolbarChildTransform.setInterpolator(new LinearInterpolator());

            animators.add(toolbarChildTransform);
        }

        AnimatorSet as = new AnimatorSet();
        as.setDuration(250);
        as.playTogether(animators);

        if (listener != null) {
            as.addListener(listener);
        }

        as.start();
    }

    /**
     * Returns null when the activity has no support action bar.
     */
    public View getCustomView() {
        if (activity.getSupportActionBar() != null) {
            return activity.getSupportActionBar().getCustomView();
        }

        return null;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Does nothing if UIUtils.findToolbarMenuView finds no menu view.
     */
    public void hideMenuView() {
        View menuView = UIUtils.findToolbarMenuView(toolbar);

        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }

    /**
     * Invalidates the options menu so it is rebuilt, then shows again the custom view that
     * onDrawerOpened hid.
     */
    public void onDrawerClosed() {
        activity.supportInvalidateOptionsMenu();

        View customView = getCustomView();

        if (customView != null) {
            customView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the custom view's space in the layout while the drawer is
     * open.
     */
    public void onDrawerOpened() {
        activity.supportInvalidateOptionsMenu();

        View customView = getCustomView();

        if (customView != null) {
            customView.setVisibility(View.INVISIBLE);
        }
    }

    public void onOptionsMenuItemSelected(int menuItemId) {
        if (topAppSection != null) {
            topAppSection.getToolbar().onOptionsMenuItemSelected(menuItemId);
        }
    }

    /**
     * Also replaces any transition that dimBackground installed, which makes a later undim skip
     * its reverse.
     */
    public void setBackground() {
        UIUtils.setBackground(toolbar, topAppSection.getToolbar().getAdapter().getBackground());
    }

    public void setForeground() {
        UIUtils.setToolbarDrawablesColorFilter(toolbar, topAppSection.getToolbar().getAdapter().getColorFilter());
    }

    public void setPaddingAndContentInsets() {
        ToolbarAdapter adapter = topAppSection.getToolbar().getAdapter();

        UIUtils.setPadding(toolbar, adapter.getPadding());
        UIUtils.setToolbarContentInsets(toolbar, adapter.getContentInsetX(), adapter.getContentInsetY());
    }

    /**
     * Animates toward the new value over 200 ms with deceleration. A higher value animates from
     * the bar's current value. A lower one restarts from 0, so 80 followed by 30 sweeps 0 to 30.
     * An equal value does nothing. The section is read without a null check.
     */
    public void setProgress(int progress) {
        if (topAppSection.hasProgressBar() && progressBar != null) {
            if (progress > progressBar.getProgress()) {
                com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofInt(progressBar, "progress", new int[]{progress});

                animator.setDuration(200L);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            } else if (progress < progressBar.getProgress()) {
                com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator.ofInt(progressBar, "progress", new int[]{0, progress});
                animator.setDuration(200L);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            }
        }
    }

    /**
     * When the adapter enables the up indicator, the drawer indicator is switched off so the
     * adapter's up drawable shows. Navigation clicks then go to the adapter only if it implements
     * OnClickListener; otherwise the listener is cleared. setForeground is applied again after the
     * indicator drawable changes.
     */
    public void setUpIndicator() {
        ToolbarAdapter adapter = topAppSection.getToolbar().getAdapter();

        drawerToggle.setDrawerIndicatorEnabled(!adapter.isUpIndicatorEnabled());
        drawerToggle.setHomeAsUpIndicator(adapter.getUpIndicator());

        if (adapter.isUpIndicatorEnabled() && adapter instanceof View.OnClickListener) {
            drawerToggle.setToolbarNavigationClickListener((View.OnClickListener) adapter);
        } else {
            drawerToggle.setToolbarNavigationClickListener(null);
        }

        setForeground();
    }

    public void setUpIndicatorClickListener(View.OnClickListener listener) {
        drawerToggle.setToolbarNavigationClickListener(listener);
    }

    /**
     * Passing true shows the up indicator by disabling the drawer indicator.
     */
    public void setUpIndicatorEnabled(boolean value) {
        drawerToggle.setDrawerIndicatorEnabled(!value);
    }

    public void showMenuView() {
        View menuView = UIUtils.findToolbarMenuView(toolbar);

        if (menuView != null) {
            menuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored before activate, or when the section has no progress bar or none was found or
     * created.
     */
    public void showProgressBar(boolean show) {
        if (topAppSection != null && topAppSection.hasProgressBar() && progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Asks whether the user enjoys the app and reacts to each of the three outcomes. Cancel, negative
 * and positive each do the same three things: stop future offers, track an analytics event, and
 * clear RateThisAppDialog.rateDialogShown. In addition, negative opens an email client for
 * feedback and positive opens the app through SystemUtils.openApp. The result handlers use
 * analyticsManager, which onStart creates, so they depend on onStart having run.
 */
package com.fenribex.view.dialogs;

import com.fenribex.R;
import com.fenribex.analytics.AnalyticsManager;
import com.fenribex.ratings.RateThisAppDialog;
import com.fenribex.util.PreferencesUtils;
import com.fenribex.util.SystemUtils;

public class SoftRTADialog extends ConfirmationDialog {

    /**
     * Null until onStart; every result handler dereferences it.
     */
    private AnalyticsManager analyticsManager;

	public SoftRTADialog() {
		// need default constructor for android OS
		super((Integer) null, R.string.rta_dialog_message2);
	}

	public static SoftRTADialog newInstance() {
		return new SoftRTADialog();
	}
	
	@Override
	public void onCancelDialog() {
		RateThisAppDialog.noOfferAnymore(getActivity());
        // The preference picks the event label: with fromReferrer true the action is "Cancel_4S",
        // otherwise "Cancel". The other handlers follow the same pattern.
        String action = PreferencesUtils.getBoolean(getActivity(), "fromReferrer", false) ? "Cancel_4S" : "Cancel";
        analyticsManager.track("UI Event", "Did you enjoy using our app RESULT", action);
        // Cleared after each outcome so the rating flow may treat the dialog as no longer shown.
        RateThisAppDialog.rateDialogShown = false;
	}

	@Override
	public void onNegativeResult() {
		RateThisAppDialog.noOfferAnymore(getActivity());
		SystemUtils.openEmailClient(getActivity(), "feedback@mail.example",
				("citrio".equals("sdm")
                        ? "Super Download Manager Review"
                        : "Fast Download Manager Review"));
        String action = PreferencesUtils.getBoolean(getActivity(), "fromReferrer", false) ? "NO_4S" : "NO";
        analyticsManager.track("UI Event", "Did you enjoy using our app RESULT", action);
        RateThisAppDialog.rateDialogShown = false;
    }
	
	@Override
	public boolean onPositiveResult() {
		RateThisAppDialog.noOfferAnymore(getActivity());
		SystemUtils.openApp(getActivity());
        String action = PreferencesUtils.getBoolean(getActivity(), "fromReferrer", false) ? "YES_4S" : "YES";
        analyticsManager.track("UI Event", "Did you enjoy using our app RESULT", action);
        RateThisAppDialog.rateDialogShown = false;
		return true;
	}

    @Override
    public void onStart() {
        super.onStart();
        // A new manager is built on every start, so a dialog started again tracks the showing
        // event again.
        analyticsManager = new AnalyticsManager(getActivity());
        analyticsManager.track("UI Event", "Did you enjoy using our app SHOWING", "");
    }
}

/*
 * Reads and writes the preferences that govern rating offers (the opt-out flag, the last offer
 * time and the offer count) and shows the soft rating dialog.
 */
package com.fenribex.ratings;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.fenribex.util.PreferencesUtils;
import com.fenribex.view.dialogs.SoftRTADialog;

import java.util.Date;

public class RateThisAppDialog {
    public static boolean rateDialogShown = false;

    static boolean canOffer(Context context) {
        return !PreferencesUtils.getBoolean(context, "rta_no_offer_anymore", false);
    }

    static Date getLastOfferTime(Context context) {
        return PreferencesUtils.getDate(context, "rta_last_offer_time", null);
    }

    static int getNumberOfOffers(Context context) {
        return PreferencesUtils.getInt(context, "rta_number_of_offers", 0);
    }

    public static void noOfferAnymore(Context context) {
        PreferencesUtils.putBoolean(context, "rta_no_offer_anymore", true);
    }

    static void showRateDialog(Context context) {
        // The static flag limits the dialog to one showing while the class stays loaded, unless
        // another caller resets it. It is set before the context check, so a call whose context is
        // not a FragmentActivity still uses up that one chance.
        if (rateDialogShown) {
            return;
        }
        rateDialogShown = true;
        showSoftDialog(context);
    }

    private static void showSoftDialog(Context context) {
        // The dialog is shown only when the context is a FragmentActivity. Otherwise nothing happens.
        if (context instanceof FragmentActivity) {
            SoftRTADialog.newInstance().showDialog((FragmentActivity) context);
        }
    }
}

/*
 * Supplies the app-specific icon and message resources for reminder notifications by overriding
 * three resource-id hooks of the shared AppReminder base class. Each alarm type maps to a matching
 * pair of title and text strings, so the two switches must list the same cases to keep every title
 * paired with its text.
 */
package com.fenribex.notification;

import com.fenribex.R;
import com.fenribex.common.notification.AppReminder.AlarmType;

public class AppReminder extends com.fenribex.common.notification.AppReminder {
    @Override
    protected int getNotificationDrawableId() {
        return R.drawable.ic_notification;
    }

    /**
     * Returns 0 for any alarm type not listed below; a null type throws a NullPointerException at
     * the switch.
     */
    @Override
    protected int getNotificationTextId(AlarmType alarmType) {
        switch (alarmType) {
            case ALARM_TYPE_A1:
                return R.string.msg_download_notification_remind_a1_text;

            case ALARM_TYPE_A2:
                return R.string.msg_download_notification_remind_a2_text;

            case ALARM_TYPE_A3:
                return R.string.msg_download_notification_remind_a3_text;

            case ALARM_TYPE_B1:
                return R.string.msg_download_notification_remind_b1_text;

            case ALARM_TYPE_B2:
                return R.string.msg_download_notification_remind_b2_text;

            case ALARM_TYPE_B3:
                return R.string.msg_download_notification_remind_b3_text;
        }
        return 0;
    }

    /**
     * Mirrors the text switch case for case, so a new alarm type needs an entry in both methods or
     * it falls through to 0.
     */
    @Override
    protected int getNotificationTitleId(AlarmType alarmType) {
        switch (alarmType) {
            case ALARM_TYPE_A1:
                return R.string.msg_download_notification_remind_a1_title;

            case ALARM_TYPE_A2:
                return R.string.msg_download_notification_remind_a2_title;

            case ALARM_TYPE_A3:
                return R.string.msg_download_notification_remind_a3_title;

            case ALARM_TYPE_B1:
                return R.string.msg_download_notification_remind_b1_title;

            case ALARM_TYPE_B2:
                return R.string.msg_download_notification_remind_b2_title;

            case ALARM_TYPE_B3:
                return R.string.msg_download_notification_remind_b3_title;
        }
        return 0;
    }
}

package com.fenribex.view.fragments;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Year and zero-based month (0–11, as Calendar.MONTH). It starts at the current month in the
 * default time zone. The step methods mutate in place and return this, so call copy() first when
 * the original must stay unchanged.
 */
class HistoryFragment$MonthStartTime {

    private int month;
    private int year;

    public HistoryFragment$MonthStartTime() {
        Calendar calendar = GregorianCalendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
    }

    public HistoryFragment$MonthStartTime copy() {
        HistoryFragment$MonthStartTime result = new HistoryFragment$MonthStartTime();
        result.year = this.year;
        result.month = this.month;
        return result;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            HistoryFragment$MonthStartTime that = (HistoryFragment$MonthStartTime)o;
            return this.year == that.year && this.month == that.month;
        } else {
            return false;
        }
    }

    public Date getDate() {
        // Midnight on the first day of the month, in local time.
        return (new GregorianCalendar(this.year, this.month, 1)).getTime();
    }

    public int hashCode() {
        int result = this.year;
        result = 31 * result + this.month;
        return result;
    }

    public HistoryFragment$MonthStartTime nextMonth() {
        // Month 11 wraps to month 0 of the next year.
        if (this.month + 1 > 11) {
            this.month = 0;
            ++this.year;
        } else {
            ++this.month;
        }
        return this;
    }

    public HistoryFragment$MonthStartTime previousMonth() {
        // Month 0 wraps to month 11 of the previous year.
        if (this.month - 1 < 0) {
            this.month = 11;
            --this.year;
        } else {
            --this.month;
        }
        return this;
    }

}

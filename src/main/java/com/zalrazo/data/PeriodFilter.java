/*
 * Time windows, each giving its length in milliseconds through getValue.
 */
package com.zalrazo.data;

import java.util.concurrent.TimeUnit;

public enum PeriodFilter {
    LAST_24_HOURS, LAST_2_DAYS, LAST_WEEK, LAST_2_WEEKS, LAST_4_WEEKS;

    /**
     * For example, LAST_24_HOURS gives 86,400,000 and LAST_2_DAYS gives 172,800,000. The final
     * return 0 is reached only by a constant that has no case here.
     */
    public long getValue() {
        switch (this) {
            case LAST_24_HOURS:
                return TimeUnit.HOURS.toMillis(24);
            case LAST_2_DAYS:
                return TimeUnit.DAYS.toMillis(2);
            case LAST_WEEK:
                return TimeUnit.DAYS.toMillis(7);
            case LAST_2_WEEKS:
                return TimeUnit.DAYS.toMillis(14);
            case LAST_4_WEEKS:
                return TimeUnit.DAYS.toMillis(28);
        }
        return 0;
    }
}

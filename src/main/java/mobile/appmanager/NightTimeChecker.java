/*
 * Reports whether the local hour is before 06:00 or at 19:00 or later; any time in the 18:00 hour
 * still counts as day.
 */
package mobile.appmanager;

import java.util.Calendar;

class NightTimeChecker {
    static boolean isNightTime() {
        Calendar date = Calendar.getInstance();
        int hour = date.get(Calendar.HOUR_OF_DAY);
        if (hour < 6 || hour > 18) {
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Checks that the "day" setting picks the background of five screens. A value of 1 gives the light
 * colour and 2 the dark one at any hour, while 0 follows the clock, which the test moves by
 * switching the JVM default time zone. Each screen is built fresh and the solid colour of its list
 * or root view is read back.
 */
package mobile.appmanager;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DayNightTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // clockAt changes the zone for the whole JVM, so it is put back after every test.
        TimeZone.setDefault(zone);
    }

    private static int background(Class<? extends Activity> screen, int viewId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        return ((ColorDrawable) activity.findViewById(viewId).getBackground()).getColor();
    }

    private static List<Integer> screens(int day) {
        // commit writes synchronously, so each activity built next reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("day", day).commit();
        return Arrays.asList(background(MainActivity.class, R.id.list), background(HistoryActivity.class, R.id.hist),
                background(InfoActivity.class, R.id.activity_info), background(InstallActivity.class, R.id.glass),
                background(PopularActivity.class, R.id.smlist));
    }

    /** Moves the local clock to the hour by choosing the time zone. */
    private static void clockAt(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // This is the offset that turns the current UTC hour into the wanted hour, kept in
        // -12..+11. For hour 23 at 05 UTC, (23 - 5 + 36) % 24 - 12 = -6, giving GMT-6. Adding 36
        // keeps the left side positive before the modulo.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (hour - utcHour + 36) % 24 - 12)));
    }

    @Test
    public void theDaySettingSetsEachScreensColours() {
        PhoneState.disconnect();
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> light = Collections.nCopies(5, context.getColor(R.color.backgroundWhite));
        List<Integer> dark = Collections.nCopies(5, context.getColor(R.color.backgroundDark));
        // With day 0, the test expects 23:00 to count as night and 12:00 as day.
        clockAt(23);
        assertEquals(light, screens(1));
        assertEquals(dark, screens(0));
        clockAt(12);
        assertEquals(dark, screens(2));
        assertEquals(light, screens(0));
    }
}

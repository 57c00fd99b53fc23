/*
 * Tests the daily reminder alarm, the saved strings and the coin store under Robolectric, with no
 * billing service or ads set up. Alarm checks read the next alarm from the shadow AlarmManager,
 * and coin checks read the raw stored string from the preferences named after the package.
 * TimeZone.setDefault is global to the JVM, so the After method restores the zone captured when
 * the test object was built.
 */
package com.bellaren.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elteno.snakecolorblock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The reminder, saved strings and coins, which run without ads or billing. */
@RunWith(RobolectricTestRunner.class)
public class ReminderCoinsTest {
    /**
     * Milliseconds in a day.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured before any test changes the zone, so restoreTimeZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    private ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    private String storedCoins() {
        // Coins are kept encoded under key DUG; the tests compare this raw string.
        return app.getSharedPreferences(app.getPackageName(), 0).getString("DUG", null);
    }

    /** Sets the local time of day to h:m:s and checks that AlarmLogic then waits this many seconds for 19:00:00. */
    private void assertAlarmDelay(long seconds, int h, int m, int s) {
        long now = System.currentTimeMillis();
        // now % DAY is the UTC time of day, and this is the shift that makes local time h:m:s,
        // kept within 0..DAY by adding DAY before the modulo; for example, UTC 08:00:00 with a
        // target of 10:30:20 gives 2 h 30 m 20 s.
        long offset = ((h * 3600 + m * 60 + s) * 1000L - now % DAY + DAY) % DAY;
        // Shifts over half a day become negative so the zone stays within ±12 h; a 20 h shift
        // becomes −4 h and gives the same clock time.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "test"));
        new AlarmLogic().SetAlarm(app, 19, 0, 0);
        // Gap between the trigger and the expected delay; [0, 1000) ms leaves room for time
        // passing after now was read.
        long late = nextAlarm().triggerAtTime - now - seconds * 1000;
        assertTrue(late >= 0 && late < 1000);
    }

    @Test
    public void reminder_getPushTextSchedules19h_andTheAlarmPostsTheReminderAndReschedules() throws Exception {
        MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
        // GetPushText both stores the text under Push and schedules the alarm, as the next lines
        // check.
        game.GetPushText("Your snake misses you");
        assertEquals("Your snake misses you", game.GetString("Push"));
        ScheduledAlarm alarm = nextAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        // The trigger is at 19 local and no more than a day ahead.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= DAY);

        // Fires the alarm's PendingIntent as the system would; idling the looper lets the receiver
        // post the notification and set the next alarm.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10087);
        assertEquals("Game", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your snake misses you", reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_small_icon, reminder.getSmallIcon().getResId());
        assertNotNull(reminder.getLargeIcon());
        assertEquals(MainGame.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // A different next alarm after firing shows that the reminder rescheduled itself.
        assertNotSame(alarm, nextAlarm());
    }

    @Test
    public void clearAlarm_cancelsTheAlarmThatSetAlarmScheduled() {
        AlarmLogic alarm = new AlarmLogic();
        alarm.SetAlarm(app, 19, 0, 0);
        alarm.ClearAlarm();
        assertNull(nextAlarm());
    }

    @Test
    public void alarmDelay_before19h_after19h_andAcrossTheMinute() {
        // Before 19:00 it waits out today: 10:30:20 → 8 h 29 m 40 s. After 19:00 it waits for
        // tomorrow: 20:15:30 → 22 h 44 m 30 s. Exactly 19:00:00 waits a full day, not zero, and
        // 18:59:59 waits 1 s.
        assertAlarmDelay(8 * 3600 + 29 * 60 + 40, 10, 30, 20);
        assertAlarmDelay(22 * 3600 + 44 * 60 + 30, 20, 15, 30);
        assertAlarmDelay(24 * 3600, 19, 0, 0);
        assertAlarmDelay(1, 18, 59, 59);
    }

    @Test
    public void savedStrings_roundTripThroughTheLockPreferences() {
        MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
        // SetString takes the value first and the key second and writes to the lock preferences,
        // which GetString reads back.
        game.SetString("42", "best");
        assertEquals("42", app.getSharedPreferences("lock", 0).getString("best", null));
        assertEquals("42", game.GetString("best"));
    }

    @Test
    public void coins_areStoredEncoded_addedByAddCoinsAndByTheDownloadBroadcast() {
        Utils.SaveCoin(app, 305);
        // Pins both the exact stored encoding and the round trip back to 305.
        assertEquals("|+@", storedCoins());
        assertEquals(305, Utils.LoadCoins(app));
        Utils.AddCoins(app, 5);
        assertEquals(310, Utils.LoadCoins(app));
        // The receiver adds its pont extra to the saved coins: 310 + 7 = 317.
        app.sendBroadcast(new Intent(app, DownLoadReceiver.class).putExtra("pont", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(317, Utils.LoadCoins(app));
        Utils.ClearSavedCoin(app);
        // Clearing leaves this stored value in place rather than removing the key.
        assertEquals("+", storedCoins());
    }

    @Test
    public void addCoins_ignoresZeroAndNegativeAmounts() {
        Utils.SaveCoin(app, 12);
        Utils.AddCoins(app, 0);
        Utils.AddCoins(app, -3);
        // The string still matches what SaveCoin(12) wrote, so neither call stored anything.
        assertEquals("[_", storedCoins());
    }

    @Test
    public void quitApp_quitsTheUnityPlayer() {
        MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
        // QuitApp is static yet reaches the running MainGame, which ends up finishing.
        Utils.QuitApp();
        assertTrue(game.isFinishing());
    }
}

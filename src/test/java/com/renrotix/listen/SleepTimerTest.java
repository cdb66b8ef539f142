/*
 * Robolectric tests of the sleep timer. Each test opens the timer dialog from the first settings
 * row, sets a time by sending touch events to the circular seek bar and flips the switch. It then
 * advances the main looper's clock to watch the countdown. Results are read from the values stored
 * in AppSettings, the dialog's bar and label, and the timer broadcasts recorded by the shadow
 * application.
 */
package com.renrotix.listen;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrotix.listen.ui.SubscribeActivity;
import com.renrotix.listen.widget.CircularSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import unnamed.AppSettings;
import unnamed.SleepTimerDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private Application app;
    private AppSettings settings;
    private MainActivity activity;

    @After
    public void settle() throws InterruptedException {
        AndroidHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        AndroidHost host = new AndroidHost();
        app = RuntimeEnvironment.getApplication();
        settings = new AppSettings(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.runStartedServices();
    }

    /**
     * Clicks the first settings row, then idles the main looper so the click's posted work runs
     * before the fragment is looked up by its "dialog" tag. The row's view holder must already be
     * laid out, or the lookup gives null and the call throws.
     */
    private Dialog openDialog() {
        RecyclerView list = activity.findViewById(R.id.recycle_view_setting);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        return ((SleepTimerDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static boolean touch(View v, int action, double degrees) {
        // Places the touch on a circle whose radius is half the shorter side less 14 dp. Angles
        // run clockwise from the top, so 0 is 12 o'clock and 180 is 6 o'clock. On a 300 x 300 view
        // at density 1, r = 150 - 14 = 136, and 180 degrees gives x = 150, y = 150 + 136 = 286.
        float r = Math.min(v.getWidth(), v.getHeight()) / 2f - 14 * v.getResources().getDisplayMetrics().density;
        float x = v.getWidth() / 2f + (float) (r * Math.sin(Math.toRadians(degrees)));
        float y = v.getHeight() / 2f - (float) (r * Math.cos(Math.toRadians(degrees)));
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and no meta keys are set; the result tells
        // whether the view handled the event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        return v.dispatchTouchEvent(event);
    }

    private List<Integer> timerBroadcasts() {
        // Keeps only timer broadcasts, in the order sent, and maps each to its "timer" extra, or
        // -1 where that extra is missing.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "action.myz.INTENT_TIMER_SENDER".equals(i.getAction()))
                .map(i -> i.getIntExtra("timer", -1)).collect(Collectors.toList());
    }

    @Test
    public void dialogStoresTimeAndSwitchThenServiceCountsDownAndClosesScreens() {
        // A second screen is built so the test can check that the countdown's end also finishes a
        // screen other than the one holding the dialog.
        SubscribeActivity other = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        Dialog dialog = openDialog();
        CircularSeekBar seek = dialog.findViewById(R.id.seek_timer);
        // Press at the bottom of the ring, then drag to just past the top and release there; the
        // test expects this to store 3000 ms, shown as 00:03.
        touch(seek, MotionEvent.ACTION_DOWN, 180);
        touch(seek, MotionEvent.ACTION_MOVE, 0.15);
        touch(seek, MotionEvent.ACTION_UP, 0.15);
        assertEquals(3000, settings.getSleepTime());
        assertEquals("00:03", ((TextView) dialog.findViewById(R.id.txt_minute)).getText().toString());

        dialog.findViewById(R.id.switch_time).performClick();
        assertTrue(settings.isTimerEnabled());
        // After 1.1 s of looper time one 1000 ms step has run, so the bar drops from 3000 to 2000
        // and the screen is still open.
        shadowOf(getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals(2000, seek.getProgress());
        assertFalse(activity.isFinishing());

        // Two more seconds finish the countdown: the steps went out as 2000, 1000 and 0. The
        // close-app broadcast is then sent, both screens are finishing and the timer setting is
        // off.
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("[2000, 1000, 0]", timerBroadcasts().toString());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action.myz.INTENT_SLEEP_TIMER_CLOSE_APP".equals(i.getAction())));
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
        assertFalse(settings.isTimerEnabled());
    }

    @Test
    public void countdownDuringADragKeepsTheDraggedTime() {
        Dialog dialog = openDialog();
        dialog.findViewById(R.id.switch_time).performClick();
        CircularSeekBar seek = dialog.findViewById(R.id.seek_timer);
        // The press is held, with no move or release, while the countdown ticks.
        touch(seek, MotionEvent.ACTION_DOWN, 180);
        shadowOf(getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        // One step has run and reports 1799000, yet the bar keeps the 3600000 the held press put
        // at the bottom of the ring. Releasing then stores the dragged value, not the counted-down
        // one.
        assertEquals("[1799000]", timerBroadcasts().toString());
        assertEquals(3600000, seek.getProgress());
        touch(seek, MotionEvent.ACTION_UP, 180);
        assertEquals(3600000, settings.getSleepTime());
    }

    @Test
    public void switchingOffStopsTheCountdown() {
        Dialog dialog = openDialog();
        View onOff = dialog.findViewById(R.id.switch_time);
        onOff.performClick();
        shadowOf(getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        assertEquals("[1799000, 1798000]", timerBroadcasts().toString());

        // The second click turns the switch off: five further seconds add no timer broadcasts, and
        // the stored time stays at the last counted value.
        onOff.performClick();
        shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertFalse(settings.isTimerEnabled());
        assertEquals(2, timerBroadcasts().size());
        assertEquals(1798000, settings.getSleepTime());
    }
}

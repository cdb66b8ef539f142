package unnamed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.widget.CircularSeekBar;

/**
 * Dialog for the sleep timer: a circular seek bar sets the length and a switch turns it on or off.
 * Changes are stored in AppSettings and announced by START/END broadcasts.
 */
public class SleepTimerDialog extends DialogFragment {

    TextView onText, offText, minuteText;
    Switch timerSwitch;
    CircularSeekBar timerSeekBar;
    AlertDialog.Builder dialogBuilder;
    private AppSettings prefs;
    final int grayColor = 0xffb4b4b4;
    final int offColor = 0xff656565;
    int activeColor = 0xffff1744;
    int pointerColor = 0xffdb002b;
    int sleepTime = 0;
    boolean seeking = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registered before the dialog is built and unregistered in onDestroy; it keeps the seek
        // bar in step with "timer" broadcasts.
        registerTimerReceiver();
        return createDialog(getActivity());
    }

    private Dialog createDialog(final FragmentActivity activity) {
        prefs = new AppSettings(activity);
        final ColorTheme theme = prefs.getColorTheme();
        sleepTime = prefs.getSleepTime();
        View view = LayoutInflater.from(activity).inflate(R.layout.sleep_time_dialog, null);
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Time sleep");
        dialogBuilder.setView(view);
        onText = (TextView) view.findViewById(R.id.txt_on);
        offText = (TextView) view.findViewById(R.id.txt_off);
        minuteText = (TextView) view.findViewById(R.id.txt_minute);
        minuteText.setText(TimeFormatter.format(prefs.getSleepTime()));


        pointerColor = theme.getHighlightColor();
        activeColor = theme.getAccentColor();
        timerSeekBar = (CircularSeekBar) view.findViewById(R.id.seek_timer);
        timerSeekBar.setPointerColor(pointerColor);
        timerSeekBar.setPointerHaloColor(activeColor);
        timerSeekBar.setPointerAlphaOnTouch(Color.alpha(activeColor));
        timerSeekBar.setPointerAlpha(Color.alpha(activeColor));
        timerSeekBar.setCircleColor(grayColor);

        // The progress arc uses the accent colour when the timer is on and the grey off colour
        // otherwise.
        if (prefs.isTimerEnabled()) {
            timerSeekBar.setPointerColor(pointerColor);
            timerSeekBar.setCircleProgressColor(activeColor);
        } else {
            timerSeekBar.setPointerColor(pointerColor);
            timerSeekBar.setCircleProgressColor(offColor);
        }
        // The range is 0..7200000, the same unit as the stored sleep time that is applied next.
        timerSeekBar.setMax(7200000);
        timerSeekBar.setProgress(prefs.getSleepTime());
        timerSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                seeking = false;
                int progress = seekBar.getProgress();
                minuteText.setText(TimeFormatter.format(progress));
                // The time is saved only when the drag ends; onProgressChanged just updates the
                // label. Every release resends START or END according to the enabled flag.
                prefs.setSleepTime(progress);
                if (prefs.isTimerEnabled()) {
                    activity.sendBroadcast(new Intent("action.myz.INTENT_SLEEP_TIMER_START"));
                } else {
                    activity.sendBroadcast(new Intent("action.myz.INTENT_SLEEP_TIMER_END"));
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                minuteText.setText(TimeFormatter.format(progress));
            }
        });
        timerSwitch = (Switch) view.findViewById(R.id.switch_time);
        // The tint-list setters are only called on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timerSwitch.setThumbTintList(AppUtils.getTintColorStateList(getActivity()));
            timerSwitch.setTrackTintList(AppUtils.getTintColorStateList(getActivity()));
        }
        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {
                // The flag is saved first, whatever the stored time is.
                prefs.setTimerEnabled(isEnabled);
                if (isEnabled) {
                    // START is sent only when the stored time exceeds 1000. Enabling with 1000 or
                    // less saves the flag and tints the switch but sends nothing.
                    if (prefs.getSleepTime() > 1000) {
                        timerSeekBar.setPointerColor(pointerColor);
                        timerSeekBar.setCircleProgressColor(activeColor);
                        activity.sendBroadcast(new Intent("action.myz.INTENT_SLEEP_TIMER_START"));
                    }
                    timerSwitch.getThumbDrawable().setColorFilter(theme.getAccentColor(), PorterDuff.Mode.MULTIPLY);
                    timerSwitch.getTrackDrawable().setColorFilter(theme.getAccentColor(), PorterDuff.Mode.MULTIPLY);

                } else {
                    timerSeekBar.setPointerColor(offColor);
                    timerSeekBar.setCircleProgressColor(offColor);
                    activity.sendBroadcast(new Intent("action.myz.INTENT_SLEEP_TIMER_END"));
                    timerSwitch.getThumbDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    timerSwitch.getTrackDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            }
        });
        // The listener is attached before this call. If the call changes the switch state, the
        // listener also saves and broadcasts. The block below then sends the current state again,
        // so opening the dialog always broadcasts at least once.
        timerSwitch.setChecked(prefs.isTimerEnabled());
        if (prefs.isTimerEnabled()) {
            activity.sendBroadcast(new Intent("action.myz.INTENT_SLEEP_TIMER_START"));
        } else {
            activity.sendBroadcast(new Intent("action.myz.INTENT_SLEEP_TIMER_END"));
        }
        dialogBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        final AlertDialog dialog = dialogBuilder.create();
        // The window type comes from AppUtils and is set before the dialog is shown.
        dialog.getWindow().setType(AppUtils.getOverlayWindowType());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton only returns the button once the dialog is shown, hence the show
                // listener.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getAccentColor());
            }
        });
        return dialog;
    }

    private void registerTimerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.myz.INTENT_TIMER_SENDER");
        getActivity().registerReceiver(timerReceiver, filter);
    }

    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.myz.INTENT_TIMER_SENDER") && !seeking) {
                // Progress follows the "timer" extra and falls back to 0 when it is absent; a drag
                // in progress keeps the user's value.
                int timer = intent.getIntExtra("timer", 0);
                timerSeekBar.setProgress(timer);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with registerTimerReceiver() in onCreateDialog, and runs before super.onDestroy().
        getActivity().unregisterReceiver(timerReceiver);
        super.onDestroy();
    }
}

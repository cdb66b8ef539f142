/*
 * Service that keeps a hidden, full-screen overlay split into a top region and a bottom region,
 * driven entirely by broadcasts. onCreate registers the receiver, inflates the layout, paints both
 * regions in their idle colour and adds the overlay to the window in a hidden state. The receiver
 * then shows or hides the overlay and highlights or restores either region as each action arrives.
 * onDestroy removes the overlay and unregisters the receiver. onBind returns null, so clients can
 * only start it.
 */
package com.renrotix.listen.helper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.renrotix.listen.R;

public class ServiceFloating extends Service {

    private WindowManager windowManager;
    LayoutInflater layoutInflater;
    RelativeLayout dismissView;

    @Override
    public void onCreate() {
        super.onCreate();

        registerActions();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Overlay type is TYPE_PHONE below O and TYPE_APPLICATION_OVERLAY from O on, where the
        // system requires it for overlays. The flags keep the window from taking key focus.
        final WindowManager.LayoutParams dismissParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
            WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSLUCENT);

        // No parent is given because the view is added straight to the WindowManager.
        dismissView = (RelativeLayout) layoutInflater.inflate(R.layout.view_dismiss_floating, null);
        topView = (RelativeLayout) dismissView.findViewById(R.id.view_top);
        bottomView = (RelativeLayout) dismissView.findViewById(R.id.view_bottom);
        setTopIdle(true);
        setBottomIdle(true);

        // Added hidden; it becomes visible only after the show broadcast.
        dismissView.setVisibility(View.GONE);
        windowManager.addView(dismissView, dismissParams);
    }

    private RelativeLayout topView;
    private RelativeLayout bottomView;

    /**
     * true paints floating_bg and false paints floating_bg_focus; setBottomIdle applies the same
     * rule to the bottom region.
     */
    private void setTopIdle(boolean idle) {
        if (idle) {
            topView.setBackgroundColor(getResources().
                getColor(R.color.floating_bg));
        } else {
            topView.setBackgroundColor(getResources().
                getColor(R.color.floating_bg_focus));
        }
    }

    private void setBottomIdle(boolean idle) {
        if (idle) {
            bottomView.setBackgroundColor(getResources().
                getColor(R.color.floating_bg));
        } else {
            bottomView.setBackgroundColor(getResources().
                getColor(R.color.floating_bg_focus));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the view here is needed because an overlay added through WindowManager stays on
        // screen after the service ends.
        if (dismissView != null) windowManager.removeView(dismissView);
        if (actionReceiver != null) unregisterReceiver(actionReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Show and hide act on the whole overlay; each MOVE action highlights one region and the
     * matching REMOVE action returns it to idle.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.myz.INTENT_SHOW_DELETE_FLOATING")) {
                dismissView.setVisibility(View.VISIBLE);
            }else if(action.equals("action.myz.INTENT_HIDDEN_DELETE_FLOATING")) {
                dismissView.setVisibility(View.GONE);
            }else if(action.equals("action.myz.INTENT_MOVE_TO_FLOATING_TOP")) {
                setTopIdle(false);
            }else if(action.equals("action.myz.INTENT_REMOVE_TO_FLOATING_TOP")) {
                setTopIdle(true);
            }else if(action.equals("action.myz.INTENT_MOVE_TO_FLOATING_BOTTOM")) {
                setBottomIdle(false);
            }else if(action.equals("action.myz.INTENT_REMOVE_TO_FLOATING_BOTTOM")) {
                setBottomIdle(true);
            }
        }
    };

    /**
     * Runs from onCreate before the views are inflated; the receiver only touches them when a
     * broadcast arrives on the main thread, after onCreate has finished.
     */
    public void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.myz.INTENT_SHOW_DELETE_FLOATING");
        filter.addAction("action.myz.INTENT_HIDDEN_DELETE_FLOATING");
        filter.addAction("action.myz.INTENT_MOVE_TO_FLOATING_TOP");
        filter.addAction("action.myz.INTENT_REMOVE_TO_FLOATING_TOP");
        filter.addAction("action.myz.INTENT_MOVE_TO_FLOATING_BOTTOM");
        filter.addAction("action.myz.INTENT_REMOVE_TO_FLOATING_BOTTOM");
        registerReceiver(actionReceiver, filter);
    }
}

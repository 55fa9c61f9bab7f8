/*
 * Shows a floating instruction panel above other apps while this started service runs. onCreate
 * inflates the overlay layout, sets its text from AlertBoxes.systemAlertInstruction and adds it to
 * the WindowManager, and onDestroy removes it again. The close button and the got-it text both
 * stop the service, so dismissing the panel always goes through onDestroy. Binding is not
 * supported.
 */
package service;

import AppDelegate.AppDelegate;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uninstall.apps.uninstall.free.R;

import utils.AlertBoxes;

public class HUD extends Service {
    private WindowManager windowManager;
    private RelativeLayout overlayView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // TYPE_SYSTEM_ALERT draws over other apps and needs the overlay permission.
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        lp.x = 0;
        lp.y = 0;

        // The view is inflated with no parent, so the window parameters above, not the layout's
        // own, decide its size.
        overlayView = (RelativeLayout) inflater.inflate(R.layout.overlay_alert, null);
        ImageButton btnClose = overlayView.findViewById(R.id.closeImgBtn);
        TextView instruction = overlayView.findViewById(R.id.instructionTxt);
        TextView gotItTxt = overlayView.findViewById(R.id.gotItTxt);
        instruction.setText(AlertBoxes.systemAlertInstruction);
        gotItTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopService(new Intent(getApplicationContext(), HUD.class));
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopService(new Intent(getApplicationContext(), HUD.class));
            }
        });
        try {
            // If adding fails, for example without the overlay permission, the error is logged and
            // the service keeps running with no visible panel.
            windowManager.addView(overlayView, lp);
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // overlayView is set even when addView failed, so removeView can throw here; the catch
            // logs the error instead of crashing shutdown.
            if (overlayView != null) windowManager.removeView(overlayView);
        } catch (Exception e) {
            AppDelegate.LogE(e);
        }
    }
}

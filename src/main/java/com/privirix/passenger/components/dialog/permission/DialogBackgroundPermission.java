/*
 * Shows a prompt that cannot be cancelled, asking for background location access. open checks the
 * isOpen flag, so repeated calls show a single dialog until close clears the flag and dismisses
 * it. Reject only closes the dialog. Allow requests the permission through RequestPermissions and
 * then closes, but only on Android 10 (Q) and later.
 */
package com.privirix.passenger.components.dialog.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.Window;

import com.blankj.utilcode.util.ActivityUtils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.permission.RequestPermissions;

public class DialogBackgroundPermission {
    private final Activity activity;
    private AlertDialog alertDialog;
    private Boolean isOpen = false;

    public DialogBackgroundPermission(Activity activity) {
        this.activity = activity;
    }

    public void open () {
        if (this.getOpen()) {
            return;
        }
        this.setOpen(true);

        // The dialog is built on ActivityUtils' top activity, while the permission request uses
        // the activity given to the constructor.
        alertDialog = new AlertDialog.Builder(ActivityUtils.getTopActivity()).setCancelable(false).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.components_dialog_background_permission);


        QMUIRoundButton reject = window.findViewById(R.id.reject);
        reject.setOnClickListener(v -> this.close());

        QMUIRoundButton allow = window.findViewById(R.id.allow);
        allow.setOnClickListener(v -> {
            RequestPermissions requestPermissions = new RequestPermissions(activity);
            // Below Q, the click does nothing and the dialog stays open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestPermissions.isBackgroundLocation();
                this.close();
            }
        });
    }


    /**
     * Valid only after open has created alertDialog.
     */
    public void close () {
        this.setOpen(false);
        alertDialog.dismiss();
    }

    public Boolean getOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }
}

/*
 * Shows a prompt that cannot be cancelled, asking for coarse location access. The isOpen flag
 * makes repeated open calls show a single dialog until close clears the flag and dismisses it.
 * Reject only closes the dialog. Allow asks RequestPermissions for coarse location, using the
 * constructor's activity, and then closes.
 */
package com.privirix.passenger.components.dialog.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Window;

import com.blankj.utilcode.util.ActivityUtils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.permission.RequestPermissions;

public class DialogCoarseLocationPermission {
    private final Activity activity;
    private AlertDialog alertDialog;
    private Boolean isOpen = false;

    public DialogCoarseLocationPermission(Activity activity) {
        this.activity = activity;
    }

    public void open () {
        if (this.getOpen()) {
            return;
        }
        this.setOpen(true);

        // The dialog is built on ActivityUtils' top activity rather than on the stored activity.
        alertDialog = new AlertDialog.Builder(ActivityUtils.getTopActivity()).setCancelable(false).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.components_dialog_background_permission);


        QMUIRoundButton reject = window.findViewById(R.id.reject);
        reject.setOnClickListener(v -> this.close());


        QMUIRoundButton allow = window.findViewById(R.id.allow);
        allow.setOnClickListener(v -> {
            RequestPermissions requestPermissions = new RequestPermissions(activity);
            requestPermissions.isCoarseLocation();
            this.close();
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

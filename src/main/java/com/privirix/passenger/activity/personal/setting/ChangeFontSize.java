/*
 * Lets the user pick a text scale on a slider, previews it on three sample texts, and on
 * confirmation stores the choice and restarts the app from its start page. initView reads the
 * saved slider position and wires the slider callback, which records the new position and scale
 * and resizes the samples. It then wires the finish button. The fields positionRecord,
 * newPositionRecord and fontSizeScale are shared by the slider callback and the finish button, so
 * the button compares and saves whatever the slider last reported.
 */
package com.privirix.passenger.activity.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.login.StartPage;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.defineLayout.FontSizeView;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ShareUtils;

public class ChangeFontSize extends BaseFragment {

    private View view;

    private QMUIRoundButton finishChangeBtn;

    /**
     * Scale taken from SysConstants.fontSizeScaleArray at the last slider position. It is saved as
     * "font_size" on confirmation.
     */
    private float fontSizeScale;

    /**
     * Position saved under "font_position" when the screen opened, or 1 if none was stored. The
     * finish button skips the dialog while the slider still matches it.
     */
    private int positionRecord;

    private int newPositionRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_change_font_size, container, false);
        }
        // Runs on every view creation, including when the kept view is returned again, so
        // listeners are set afresh each time.
        initView();
        return view;
    }

    private void initView() {
        finishChangeBtn = view.findViewById(R.id.finish_change_btn);
        positionRecord = ShareUtils.getInteger(view.getContext(), "font_position", 1);
        // Cached pixel size of the standard text dimension. A value of 0 means it has not been
        // stored yet, and it is filled in on the first slider change.
        int standardDimension = ShareUtils.getInteger(view.getContext(), "stander_dimension", 0);

        FontSizeView fontSizeView = view.findViewById(R.id.font_resize_view);
        fontSizeView.setDefaultPosition(positionRecord);
        fontSizeView.setChangeCallbackListener((currentPosition) -> {
            int standardSize = standardDimension;
            newPositionRecord = currentPosition;
            fontSizeScale = SysConstants.fontSizeScaleArray[currentPosition];
            if (standardSize == 0) {
                standardSize = getResources().getDimensionPixelSize(R.dimen.sp_stander);
                ShareUtils.putInteger(view.getContext(), "stander_dimension", standardSize);
            }
            // Rounds up so a fractional size is never cut down; for example, a scale of 1.25 on a
            // 42 px standard gives 52.5, which becomes 53.
            int currentFontSize = (int) Math.ceil(fontSizeScale * standardSize);
            TextView inputType = new TextView(view.getContext());
            int sp = inputType.getInputType();
            setTextFontSize(sp, currentFontSize);
        });
        finishChange();
    }

    private void finishChange() {
        finishChangeBtn.setOnClickListener((v) -> {
            // An unchanged position leaves the screen with no dialog and no restart.
            if (positionRecord == newPositionRecord) {
                backFragment();
            } else {
                MsgDialogContent msgDialogContent = new MsgDialogContent();
                msgDialogContent.setTitle(getString(R.string.tips));
                msgDialogContent.setContent(getString(R.string.change_size_desc));
                msgDialogContent.setOkBtnContent(getString(R.string.confirm));
                msgDialogContent.setCancelContent(getString(R.string.cancel));
                MessageDialog showMsgDialog = DialogUtil.showMsgDialog(view.getContext(), msgDialogContent, false);

                showMsgDialog.setOkButton((baseDialog, v1) -> {
                    ShareUtils.putFloat(view.getContext(), "font_size", fontSizeScale);
                    ShareUtils.putInteger(view.getContext(), "font_position", newPositionRecord);
                    // Every activity is closed and StartPage is started, so the app begins again
                    // after the new scale and position are stored.
                    AppManager.getInstance().removeAllActivity();
                    startActivity(new Intent(view.getContext(), StartPage.class));
                    return false;
                }).setCancelButton((baseDialog, v1) -> false);
            }
        });
    }

    /**
     * Applies one size to the three sample texts in the layout so the preview shows the chosen
     * scale.
     */
    private void setTextFontSize(int type, float size) {
        TextView testText = view.findViewById(R.id.test_size_one);
        testText.setTextSize(type, size);
        testText = view.findViewById(R.id.test_size_Two);
        testText.setTextSize(type, size);
        testText = view.findViewById(R.id.test_size_three);
        testText.setTextSize(type, size);
    }

}

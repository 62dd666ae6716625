/*
 * Builds the settings screen as two grouped lists: personal items that open sub-screens, and
 * general items for language, font size and a care mode switch. Sub-screens replace the content of
 * the personal_setting_fragment container. Language and care mode state live in preferences:
 * languagePosition sets the displayed language and the checked sheet item, and is_checked_big_size
 * sets the switch. Turning care mode on or off asks for confirmation, then writes font_size,
 * font_position and the flag and restarts from StartPage. These are the same keys the font size
 * screen writes. A cancelled dialog flips the switch back, guarded by the cancel field.
 */
package com.privirix.passenger.activity.personal.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.privirix.passenger.R;
import com.privirix.passenger.activity.login.StartPage;
import com.privirix.passenger.base.AppManager;
import com.privirix.passenger.base.BaseFragment;
import com.privirix.passenger.constant.SysConstants;
import com.privirix.passenger.constant.enums.LanguageEnum;
import com.privirix.passenger.domain.MsgDialogContent;
import com.privirix.passenger.utils.DialogUtil;
import com.privirix.passenger.utils.ShareUtils;

public class PersonalSetting extends BaseFragment {

    /**
     * Stored language index, read when the section is built. It is also the checked item in the
     * language sheet.
     */
    private int sharePosition;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept view already holds both sections, so they are built only with it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_personal_setting, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        Toolbar toolbar = view.findViewById(R.id.personal_setting_toolbar);
        backToolbar(toolbar);
        personalSettingGroup();
        commonSettingGroup();
    }


    private void personalSettingGroup() {
        QMUIGroupListView personalGroup = view.findViewById(R.id.personal_setting_group);
        QMUICommonListItemView personalData = personalGroup.createItemView(getString(R.string.personal_data));
        QMUICommonListItemView realName = personalGroup.createItemView(getString(R.string.real_name));
        // The real name and wallet rows are added hidden and have empty click handlers.
        realName.setVisibility(View.GONE);
        QMUICommonListItemView accountSecurity = personalGroup.createItemView(getString(R.string.account_security));
        QMUICommonListItemView payWallet = personalGroup.createItemView(getString(R.string.pay_wallet));
        payWallet.setVisibility(View.GONE);

        personalData.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        realName.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        accountSecurity.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        payWallet.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        QMUIGroupListView.Section personalSetting = QMUIGroupListView.newSection(view.getContext());
        personalSetting.setShowSeparator(false);
        personalSetting.setTitle(getString(R.string.personal_setting));
        personalSetting.addItemView(personalData, (v) -> {
            // Both active rows open their screen inside the personal_setting_fragment container,
            // replacing what is shown there.
            replaceFragment(new PersonalData(), R.id.personal_setting_fragment);
        }).addItemView(realName, (v) -> {

        }).addItemView(accountSecurity, (v) -> {
            replaceFragment(new AccountSecurity(), R.id.personal_setting_fragment);
        }).addItemView(payWallet, (v) -> {

        }).addTo(personalGroup);
    }

    // Set when a cancelled dialog reverts the switch, so the resulting callback is skipped
    private boolean cancel = false;
    private void commonSettingGroup() {
        // Indexes 0 to 3 match the order of the language sheet items. Any other stored value
        // leaves the detail text empty.
        sharePosition = ShareUtils.getInteger(view.getContext(), "languagePosition", 0);
        String languageName = "";
        switch (sharePosition) {
            case 0: languageName = getString(R.string.follow_system); break;
            case 1: languageName = getString(R.string.simplified_chinese); break;
            case 2: languageName = getString(R.string.traditional_chinese); break;
            case 3: languageName = "English"; break;
        }

        QMUIGroupListView commonGroup = view.findViewById(R.id.common_setting_group);
        QMUICommonListItemView commonProblem = commonGroup.createItemView(getString(R.string.common_problem));
        commonProblem.setVisibility(View.GONE);
        QMUICommonListItemView languageSwitch = commonGroup.createItemView(getString(R.string.language_switch));
        languageSwitch.setDetailText(languageName);
        QMUICommonListItemView fontSize = commonGroup.createItemView(getString(R.string.font_size));
        QMUICommonListItemView careModel = commonGroup.createItemView(getString(R.string.care_model));

        commonProblem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        languageSwitch.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        fontSize.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        careModel.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);

        // The switch state comes from the stored flag and is set before the listener is attached,
        // so building the row does not open a dialog.
        careModel.getSwitch().setChecked(ShareUtils.getBoolean(view.getContext(), "is_checked_big_size", false));
        careModel.getSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> {
            System.out.println("是否开启===="+isChecked);
            // Flipping the switch back in a cancel handler fires this listener again. The flag
            // makes that second call return without opening another dialog.
            if (cancel){
                cancel = false;
                return;
            }
            MsgDialogContent msgDialogContent = new MsgDialogContent();
            msgDialogContent.setTitle(getString(R.string.tips));
            msgDialogContent.setContent(getString(R.string.openCaringMode));
            msgDialogContent.setOkBtnContent(getString(R.string.confirm));
            msgDialogContent.setCancelContent(getString(R.string.cancel));
            // The dialog starts with the opening text. The setMessage call below replaces it with
            // the text for the chosen direction.
            MessageDialog showMsgDialog = DialogUtil.showMsgDialog(view.getContext(), msgDialogContent, false);
            if (isChecked) {
                // Care mode uses the last entry of the scale array and stores its index as the
                // font position, so the font size screen opens at that end.
                final float scale = SysConstants.fontSizeScaleArray[SysConstants.fontSizeScaleArray.length - 1];
                showMsgDialog.setMessage(getString(R.string.openCaringMode));
                showMsgDialog.setOkButton((baseDialog, v1) -> {
                    ShareUtils.putFloat(view.getContext(), "font_size", scale);
                    ShareUtils.putInteger(view.getContext(), "font_position", SysConstants.fontSizeScaleArray.length - 1);
                    ShareUtils.putBoolean(view.getContext(), "is_checked_big_size", true);
                    AppManager.getInstance().removeAllActivity();
                    startActivity(new Intent(view.getContext(), StartPage.class));
                    return false;
                }).setCancelButton((baseDialog, v1) -> {
                    // The flag is set before unchecking, so the listener call caused by setChecked
                    // sees it.
                    cancel = true;
                    careModel.getSwitch().setChecked(false);
                    return false;
                });
                return;
            }
            // Turning care mode off returns to index 1, the same position the font size screen
            // uses when none is stored.
            final float scale = SysConstants.fontSizeScaleArray[1];
            showMsgDialog.setMessage(getString(R.string.closeCaringMode));
            showMsgDialog.setOkButton((baseDialog, v1) -> {
                ShareUtils.putFloat(view.getContext(), "font_size", scale);
                ShareUtils.putInteger(view.getContext(), "font_position", 1);
                ShareUtils.putBoolean(view.getContext(), "is_checked_big_size", false);
                // Every activity is closed and StartPage is started, so the app begins again after
                // the new values are stored.
                AppManager.getInstance().removeAllActivity();
                startActivity(new Intent(view.getContext(), StartPage.class));
                return false;
            }).setCancelButton((baseDialog, v1) -> {
                cancel = true;
                careModel.getSwitch().setChecked(true);
                return false;
            });

        });

        QMUIGroupListView.Section generalSettings = QMUIGroupListView.newSection(view.getContext());
        generalSettings.setShowSeparator(false);
        generalSettings.setTitle(getString(R.string.general_settings));
        generalSettings.addItemView(commonProblem, (v) -> {
        }).addItemView(languageSwitch, (v) -> {
            new QMUIBottomSheet.BottomListSheetBuilder(getActivity())
                    .setGravityCenter(true)
                    .addItem(getString(R.string.follow_system))
                    .addItem(getString(R.string.simplified_chinese))
                    .addItem(getString(R.string.traditional_chinese))
                    .addItem("English")
                    .setAddCancelBtn(true)
                    .setNeedRightMark(true)
                    .setCheckedIndex(sharePosition)
                    .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                        dialog.dismiss();
                        // Picking the language already in use only closes the sheet.
                        if (sharePosition == position) {
                            return;
                        }

                        // The enum name for the chosen position is passed to changeLanguage. The
                        // new index is then stored so the row and the sheet show it when the
                        // section is next built.
                        changeLanguage(LanguageEnum.fromValue(position).getName());
                        ShareUtils.putInteger(view.getContext(), "languagePosition", position);
                    }).build().show();
        }).addItemView(fontSize, (v) -> {
            replaceFragment(new ChangeFontSize(), R.id.personal_setting_fragment);
        }).addItemView(careModel, (v) -> {
        }).addTo(commonGroup);

    }

}

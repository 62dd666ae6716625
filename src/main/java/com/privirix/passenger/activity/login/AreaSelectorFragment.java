/*
 * Shows a bottom sheet listing dialling areas, lets the user narrow the list by typing, and hands
 * the chosen code to an IAreaCodeCallBack. onCreateView inflates the layout, fills the list from
 * ResourceDataUtil.areaList, and then attaches a text watcher that rebuilds the list on each edit.
 * Tapping a row passes that area's tel value as a string to the callback and dismisses the sheet.
 * onDismiss then sends an empty string, so the callback must be set before the sheet is shown, and
 * it sees the pick followed by "".
 */
package com.privirix.passenger.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.privirix.passenger.R;
import com.privirix.passenger.components.dialog.area.AreaEntity;
import com.privirix.passenger.service.IAreaCodeCallBack;
import com.privirix.passenger.utils.ResourceDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AreaSelectorFragment extends BottomSheetDialogFragment {

    public AreaSelectorFragment() {
        // Required empty public constructor
    }

    public IAreaCodeCallBack getAreaCodeCallBack() {
        return areaCodeCallBack;
    }

    public void setAreaCodeCallBack(IAreaCodeCallBack areaCodeCallBack) {
        this.areaCodeCallBack = areaCodeCallBack;
    }

    /**
     * Set through setAreaCodeCallBack; it is called on every row tap and on every dismissal.
     */
    private IAreaCodeCallBack areaCodeCallBack;
    /**
     * view and context are assigned in onCreateView before init and searchLikeArea read them.
     */
    private View view;
    private Context context;
    public QMUIGroupListView groupListView;

    public static AreaSelectorFragment newInstance() {
        return new AreaSelectorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.view = inflater.inflate(R.layout.fragment_area_selector, container, false);
        this.context = requireContext();
        init();
        searchLikeArea();
        return view;
    }

    /**
     * Builds one titled section from the full area list. Row views are created in the same order
     * as the areas, so items.get(i) always pairs with areas.get(i), and the loop below relies on
     * that.
     */
    private void init() {
        groupListView = view.findViewById(R.id.groupListView);
        List<AreaEntity> areas = ResourceDataUtil.areaList(context);
        List<QMUICommonListItemView> items = new ArrayList<>();
        areas.forEach(area -> {
            QMUICommonListItemView item = groupListView.createItemView(area.getName());
            item.setDetailText(String.valueOf(area.getTel()));
            items.add(item);
        });
        //创建QMUIGroupList的另一种方式
        QMUIGroupListView.Section section =
                QMUIGroupListView.newSection(context).setTitle(getString(R.string.please_phone_area_code));
        for (int i = 0; i < items.size(); i++) {
            AreaEntity entity = areas.get(i);
            // entity is a new local in each pass of the loop, so each click handler reports its
            // own row's code.
            section.addItemView(items.get(i), v -> {
                areaCodeCallBack.choiceAreaCodeCallBack(String.valueOf(entity.getTel()));
                super.dismissAllowingStateLoss();
            });
        }
        section.addTo(groupListView);
    }

    /**
     * 搜索相似区号
     */
    private void searchLikeArea() {
        EditText likeArea = view.findViewById(R.id.like_area);
        likeArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Log.d("TextInputEditText", "beforeTextChanged 修改前：" + charSequence);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d("TextInputEditText", "onTextChanged 修改中：" + charSequence);
            }

            // Every edit clears the current rows and rebuilds them from a new call to areaList.
            // Matching is a case-sensitive substring test on name, tel and English name. If
            // nothing matches, the filter is skipped and all areas stay listed. Example: typing
            // "85" keeps areas whose tel contains "85", while typing "zzz" matches nothing and
            // shows the whole list.
            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("TextInputEditText", "afterTextChanged 修改后：" + editable.toString());
                groupListView.removeAllViews();
                List<AreaEntity> areaList = ResourceDataUtil.areaList(context);
                // Empty or whitespace-only text skips filtering, so clearing the box restores the
                // full list.
                if (StringUtils.isNotBlank(editable.toString())) {
                    if (areaList.stream().anyMatch(area -> area.getName().contains(editable.toString())
                            || area.getTel().toString().contains(editable.toString())
                            || area.getEn().contains(editable.toString()))) {
                        areaList = areaList.stream().filter(area ->
                                area.getName().contains(editable.toString())
                                        || area.getTel().toString().contains(editable.toString())
                                        || area.getEn().contains(editable.toString())
                        ).collect(Collectors.toList());
                    }
                }
                List<QMUICommonListItemView> items = new ArrayList<>();
                areaList.forEach(area -> {
                    QMUICommonListItemView item = groupListView.createItemView(area.getName());
                    item.setDetailText(String.valueOf(area.getTel()));
                    items.add(item);
                });
                QMUIGroupListView.Section section =
                        QMUIGroupListView.newSection(context).setTitle(getResources().getString(R.string.please_phone_area_code));
                // Same index pairing as in init, but over the filtered areaList, so rows and
                // entities stay aligned.
                for (int i = 0; i < items.size(); i++) {
                    AreaEntity entity = areaList.get(i);
                    section.addItemView(items.get(i), v -> {
                        areaCodeCallBack.choiceAreaCodeCallBack(String.valueOf(entity.getTel()));
                        AreaSelectorFragment.this.dismissAllowingStateLoss();
                    });
                }
                section.addTo(groupListView);
            }
        });
    }

    /**
     * Runs on every dismissal, including the one after a row tap, so the callback receives ""
     * after the picked code.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        areaCodeCallBack.choiceAreaCodeCallBack("");
        super.onDismiss(dialogInterface);
    }

}

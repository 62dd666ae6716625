/*
 * Shows a full-screen area code picker with a search box and records the tel of the row the user
 * taps. dialog() refills the shared list, calls loadDataBefore and builds the dialog. Its bind
 * step wires the list view, the adapter and the search watcher, and all three work on the one list
 * object the adapter draws. A tap stores the code, hides the dialog with its exit animation and
 * then calls handleEvent, so the handler can read getAreaCode.
 */
package com.privirix.passenger.components.dialog.area;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.kongzue.dialogx.dialogs.FullScreenDialog;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.privirix.passenger.R;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.ResourceDataUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 区号dialog
 */
public class DialogArea {

    private final Activity activity;
    private final List<AreaEntity> areaEntityList;
    /**
     * Tel of the last tapped row as text. It is null until a row is tapped, and dialog() does not
     * reset it on later showings.
     */
    private String areaCode;
    private AreaEvent areaEvent;
    /**
     * Replaced on each dialog() call; the row click handler uses it to close the dialog that is
     * showing.
     */
    private FullScreenDialog fullScreenDialog;
    private AreaCodeAdapter areaCodeAdapter;
    private ListView areaCodeListView;

    public DialogArea(Activity activity) {
        this.activity = activity;
        // This list is loaded here and refilled in full by dialog(), so a filter from an earlier
        // search does not carry over when the dialog is shown again.
        this.areaEntityList = ResourceDataUtil.areaList(activity);
    }

    public void dialog(final AreaEvent areaEvent) {
        this.areaEvent = areaEvent;
        // Each showing starts with an empty search box, so it starts with the whole list too.
        areaEntityList.clear();
        areaEntityList.addAll(ResourceDataUtil.areaList(activity));
        // Runs before the dialog is built; loadDataSuccess comes later, from initArea during
        // onBind.
        areaEvent.loadDataBefore();
        fullScreenDialog = FullScreenDialog.build().setDialogLifecycleCallback(new DialogLifecycleCallback<FullScreenDialog>() {
                    @Override
                    public void onShow(FullScreenDialog dialog) {
                    }

                    @Override
                    public void onDismiss(FullScreenDialog dialog) {
                    }
                })
                .setCustomView(new OnBindView<FullScreenDialog>(R.layout.fragment_area_code_selector) {
                    @Override
                    public void onBind(FullScreenDialog dialog, View v) {
                        v.findViewById(R.id.close).setOnClickListener(closeView -> dialog.hide());
                        //区号
                        areaCodeListView = v.findViewById(R.id.area_code_list);
                        // The adapter wraps the shared list itself. Both the list view and the
                        // adapter must be set before initArea and searchLikeArea use them.
                        areaCodeAdapter = new AreaCodeAdapter(activity, areaEntityList);
                        initArea(() -> areaEvent.handleEvent(dialog, v));
                        searchLikeArea(v);
                    }
                })
                .setRadius(50.0F)
                .setAllowInterceptTouch(true)
                .setOnBackPressedListener(dialog -> false)
                .setCancelable(true)
                .show();
    }

    /**
     * 搜索加载列表 load
     */
    private void initArea(Runnable runnable) {
        // 去除分隔线
        areaCodeListView.setDivider(null);
        areaCodeListView.setAdapter(areaCodeAdapter);
        areaCodeListView.requestLayout();
        areaCodeListView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the shared list that the adapter draws, so it matches the tapped
            // row even while a search filter is applied. The code is stored before the callback
            // runs.
            setAreaCode(String.valueOf(areaEntityList.get(position).getTel()));
            fullScreenDialog.hideWithExitAnim();
            runnable.run();
        });
        areaEvent.loadDataSuccess();
    }

    /**
     * 搜索
     */
    private void searchLikeArea(View v) {
        //搜索框
        EditText likeArea = v.findViewById(R.id.like_area);
        likeArea.setOnEditorActionListener((textView, actionId, event) -> {
            // Either the Done action or an Enter key-down hides the keyboard and returns true to
            // consume the event; anything else returns false so default handling runs.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                CommonUtils.closeKeyBoard(activity);
                return true;
            }
            return false;
        });
        likeArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only text filters nothing, so clearing the box brings back
                // the full list.
                if (!StringUtils.isNotBlank(s.toString())) {
                    areaEntityList.clear();
                    areaEntityList.addAll(ResourceDataUtil.areaList(activity));
                    areaCodeAdapter.notifyDataSetChanged();
                    return;
                }
                // Matching starts from a new areaList call rather than from areaEntityList, so
                // deleting characters widens the results again.
                List<AreaEntity> areaEntities = ResourceDataUtil.areaList(activity);
                // This is a case-sensitive substring match on name, the string form of tel, or en.
                // If nothing matches, the list goes empty.
                if (areaEntities.stream().anyMatch(it -> it.getName().contains(s.toString()) || it.getTel().toString().contains(s.toString()) || it.getEn().contains(s.toString()))) {
                    // For example, with the text "12", a row whose tel is 1234 is kept, and one
                    // whose tel is 21 is dropped unless its name or en contains "12".
                    List<AreaEntity> collect = areaEntities.stream().filter(it -> it.getName().contains(s.toString()) || it.getTel().toString().contains(s.toString()) || it.getEn().contains(s.toString())).collect(Collectors.toList());
                    areaEntityList.clear();
                    areaEntityList.addAll(collect);
                    areaCodeAdapter.notifyDataSetChanged();
                } else {
                    areaEntityList.clear();
                    areaCodeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * handleEvent can read this to get the chosen code.
     */
    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * 事件
     */
    public interface AreaEvent {

        /**
         * 加载之前
         */
        void loadDataBefore();

        /**
         * 加载成功
         */
        void loadDataSuccess();

        /**
         * 列表点击事件
         *
         * @param dialog dialog
         * @param view   view
         */
        void handleEvent(FullScreenDialog dialog, View view);
    }
}

/*
 * Shows a full-screen city picker with a searchable list and four fixed shortcut buttons, and
 * records the chosen city name. dialog() builds the dialog. Its bind step refills the shared list,
 * wraps it in the adapter, and wires row taps, the shortcut buttons and the search watcher. Every
 * way of picking stores the name first, hides the dialog with its exit animation and then calls
 * handleEvent, so the handler can read getCityName. The search watcher rewrites the shared list in
 * place and notifies the adapter.
 */
package com.privirix.passenger.components.dialog.city;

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
 * 城市选择
 */
public class DialogCitySelector {

    private final Activity activity;
    private final List<CityEntity> cityEntityList;
    /**
     * Name of the last pick, either a list row's name or one of the four fixed names. It is null
     * until something is picked.
     */
    private String cityName;
    private CityAdapter adapter;
    private CityEvent cityEvent;
    private FullScreenDialog fullScreenDialog;
    private ListView listView;

    public DialogCitySelector(Activity activity) {
        this.activity = activity;
        // Loaded here so the final field is set. onBind refills it on every showing, so each
        // showing starts with all cities.
        this.cityEntityList = ResourceDataUtil.cityList(activity);
    }

    public void dialog(final CityEvent cityEvent) {
        this.cityEvent = cityEvent;
        fullScreenDialog = FullScreenDialog.build().setDialogLifecycleCallback(new DialogLifecycleCallback<FullScreenDialog>() {
                    @Override
                    public void onShow(FullScreenDialog dialog) {
                    }

                    @Override
                    public void onDismiss(FullScreenDialog dialog) {
                    }
                }).setCustomView(new OnBindView<FullScreenDialog>(R.layout.fragment_city_selector) {
                    @Override
                    public void onBind(FullScreenDialog dialog, View v) {
                        v.findViewById(R.id.close).setOnClickListener(v13 -> dialog.hide());
                        //城市选择
                        listView = v.findViewById(R.id.list);
                        // Refilling here drops any filter left by a search in an earlier showing.
                        cityEntityList.clear();
                        cityEntityList.addAll(ResourceDataUtil.cityList(activity));
                        adapter = new CityAdapter(activity, cityEntityList);
                        // List taps and shortcut buttons share the same kind of callback into
                        // handleEvent.
                        initCity(() -> cityEvent.handleEvent(dialog, v));
                        //热门城市
                        initHotCity(v, () -> cityEvent.handleEvent(dialog, v));
                        searchLike(v);
                    }
                })
                .setRadius(50.0F)
                .setAllowInterceptTouch(true)
                .setOnBackPressedListener(dialogx -> false)
                .setCancelable(true)
                .show();
    }

    /**
     * 搜索加载列表 load
     */
    private void initCity(Runnable runnable) {
        // 去除分隔线
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.requestLayout();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the shared list that the adapter draws, so it matches the tapped
            // row even while the list is filtered.
            setCityName(cityEntityList.get(position).getName());
            fullScreenDialog.hideWithExitAnim();
            runnable.run();
        });
        // Called during onBind, after the adapter is attached to the list view.
        cityEvent.loadDataSuccess();
    }

    /**
     * 热门城市
     *
     * @param v view
     */
    private void initHotCity(View v, Runnable runnable) {
        // These names are set directly, so they need not appear in the current list, which may be
        // filtered.
        v.findViewById(R.id.macau_btn).setOnClickListener(v1 -> {
            setCityName("澳门特别行政区");
            fullScreenDialog.hideWithExitAnim();
            runnable.run();
        });
        v.findViewById(R.id.hongKong_btn).setOnClickListener(v1 -> {
            setCityName("香港特别行政区");
            fullScreenDialog.hideWithExitAnim();
            runnable.run();
        });
        v.findViewById(R.id.zhuHai_btn).setOnClickListener(v1 -> {
            setCityName("珠海市");
            fullScreenDialog.hideWithExitAnim();
            runnable.run();
        });
        v.findViewById(R.id.foShan_btn).setOnClickListener(v1 -> {
            setCityName("佛山市");
            fullScreenDialog.hideWithExitAnim();
            runnable.run();
        });
    }

    /**
     * search
     */
    private void searchLike(View v) {
        //搜索框
        EditText likeCityName = v.findViewById(R.id.like_city_name);
        // The box is cleared before the watcher is added, so this reset does not run a filter
        // pass.
        likeCityName.setText("");
        likeCityName.setOnEditorActionListener((v12, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                CommonUtils.closeKeyBoard(activity);
                return true;
            }
            return false;
        });
        likeCityName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank means null, empty or only whitespace, and the else branch then restores
                // all cities.
                if (StringUtils.isNotBlank(s.toString())) {
                    // Each pass matches against a new cityList call, not the current list, so
                    // deleting characters widens the results again. The match is a case-sensitive
                    // substring of the name only. For example, "海" keeps 珠海市 but drops 佛山市, and
                    // text with no match leaves the list empty.
                    List<CityEntity> cities = ResourceDataUtil.cityList(activity);
                    if (cities.stream().anyMatch(it -> it.getName().contains(s.toString()))) {
                        List<CityEntity> collect = cities.stream().filter(it -> it.getName().contains(s.toString())).collect(Collectors.toList());
                        cityEntityList.clear();
                        cityEntityList.addAll(collect);
                        adapter.notifyDataSetChanged();
                    } else {
                        cityEntityList.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    cityEntityList.clear();
                    cityEntityList.addAll(ResourceDataUtil.cityList(activity));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * handleEvent can read this to get the pick. The name stays set across later showings.
     */
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * 事件
     */
    public interface CityEvent {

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

/*
 * Runs the screen where the user picks a starting place: typed text becomes map-SDK suggestion
 * requests, and a tapped suggestion is handed back through ISearchingCallBack. onCreateView
 * creates both search clients, takes the default city from the callback, fills the list with
 * stored START_POINT records, then wires the edit box and the city picker. Each edit reaches
 * MyTextWatcher, which either reloads stored records or sends a suggestion request; results come
 * back in onGetSuggestionResult and are pushed into the shared adapter. A row tap goes through
 * setPoiTextWithLocateSuggestInfo, which reports the place, stores it as a record and pops this
 * fragment. setStartingCallBack must be called before the view is created, and both search clients
 * are released in onDestroy.
 */
package com.privirix.passenger.components.locationSearch;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.kongzue.dialogx.dialogs.FullScreenDialog;
import com.privirix.passenger.R;
import com.privirix.passenger.components.dialog.city.DialogCitySelector;
import com.privirix.passenger.components.locationSearch.adapter.SearchingItemAdapter;
import com.privirix.passenger.constant.enums.SearchingTypeEnum;
import com.privirix.passenger.domain.SearchingData;
import com.privirix.passenger.service.ISearchingCallBack;
import com.privirix.passenger.utils.CommonUtils;
import com.privirix.passenger.utils.DialogUtil;

import java.util.List;

public class DepartureFragment extends Fragment implements OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener {
    private final String TAG = DepartureFragment.class.getSimpleName();
    private View view;
    private PoiSearch mPoiSearch;
    private EditText mPoi;
    private TextView mCity;
    /**
     * Starts empty and is replaced by the callback's city, then by any non-blank city picked in
     * the dialog. While it is empty, afterTextChanged shows stored records instead of sending
     * requests.
     */
    private String cityStr = "";
    private DialogCitySelector citySelector;
    private SuggestionSearch mSuggestionSearch;
    private RecyclerView mRecyclerView;
    private SearchingItemAdapter mSearchingItemAdapter;
    /**
     * Read in initDefaultCity during onCreateView, so it has to be set before the fragment's view
     * is created.
     */
    private ISearchingCallBack startingCallBack;

    /**
     * One instance is kept so that setPoiTextWithLocateSuggestInfo can detach and reattach this
     * exact watcher around its own setText call.
     */
    private final MyTextWatcher mMyTextWatcher = new MyTextWatcher();

    public void setStartingCallBack(ISearchingCallBack startingCallBack) {
        this.startingCallBack = startingCallBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_departure, container, false);

        //实例化poiSearch
        mPoiSearch = PoiSearch.newInstance();
        // Both listeners are this fragment, so results of either client come back to the onGet...
        // methods below.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        // initDefaultCity runs before initCityView because that method shows cityStr. The watcher
        // added in initPoi only fires on later edits, so the list and adapter are ready by then.
        initToolBar();
        initDefaultCity();
        initRecommendSearchList();
        initPoi();
        initCityView();
        return view;
    }

    private void initDefaultCity() {
        cityStr = startingCallBack.sendCityToSearching();
    }

    private void initPoi() {
        mPoi = view.findViewById(R.id.poiEdit);
        mPoi.requestFocus();
        CommonUtils.openKeyBoard(getActivity(), mPoi, null);
        mPoi.setOnEditorActionListener((v, actionId, event) -> false);
        mPoi.addTextChangedListener(mMyTextWatcher);
    }

    private void initRecommendSearchList() {
        // 获取RecyclerView控件
        mRecyclerView = view.findViewById(R.id.list_linearLayout);
        // The list, the adapter and the scroll handling are only set up when the layout provides
        // this view.
        if (mRecyclerView == null) return;

        // 创建LinearLayoutManager对象
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        // 添加Item的点击事件

        mSearchingItemAdapter = new SearchingItemAdapter();
        // This empty adapter is used only to load stored START_POINT records. When there is at
        // least one, a new adapter holding them replaces it, so the list opens with past picks.
        List<SuggestionResult.SuggestionInfo> suggestionRecordList = mSearchingItemAdapter
                .getSuggestionRecordList(getContext(),
                        mRecyclerView,
                        SearchingTypeEnum.START_POINT.getValue());

        // With no stored records, the empty adapter from above stays and is the one attached to
        // the list.
        if (suggestionRecordList.size() > 0) {
            mSearchingItemAdapter = new SearchingItemAdapter(suggestionRecordList);
        }

        // The listener reads mSearchingItemAdapter when the click happens, so the position
        // resolves against whatever data updateData last put in.
        mSearchingItemAdapter.setOnItemClickListener((parent, view, position, id) -> setPoiTextWithLocateSuggestInfo(mSearchingItemAdapter.getSuggestion(position)));

        mRecyclerView.setAdapter(mSearchingItemAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, even the start of a drag, hides the soft keyboard so
                // the list is easier to browse.
                CommonUtils.closeKeyBoard(DepartureFragment.this.getActivity());
            }
        });
    }

    private void initCityView() {
        mCity = view.findViewById(R.id.choice_city);
        mCity.setText(this.cityStr);
        citySelector = new DialogCitySelector(getActivity());
        mCity.setOnClickListener(v -> {
            CommonUtils.closeKeyBoard(getActivity());


            citySelector.dialog(new DialogCitySelector.CityEvent() {
                @Override
                public void handleEvent(FullScreenDialog dialog, View view) {
                    // A blank name from the selector keeps the previous city and label.
                    if (StrUtil.isNotBlank(citySelector.getCityName())) {
                        mCity.setText(citySelector.getCityName());
                        cityStr = citySelector.getCityName();
                    }
                    // When text is already typed, the suggestions are requested again for the
                    // newly chosen city, restricted to it by citylimit(true). An empty box sends
                    // nothing.
                    String poi = mPoi.getText().toString();
                    if (StrUtil.isNotBlank(poi)) {
                        mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().city(cityStr).keyword(poi).citylimit(true));
                    }
                }

                @Override
                public void loadDataSuccess() {
                    // Closes the wait prompt once the selector reports that its data has loaded.
                    DialogUtil.closeWait(); // 关闭等待提示
                }
            });
        });
    }

    private void initToolBar() {
        Toolbar mToolbar = view.findViewById(R.id.starting_return_activity_img);
        mToolbar.setOnClickListener(v -> {
            CommonUtils.closeKeyBoard(getActivity());
            // Closes the keyboard first, then leaves this screen by popping the parent back stack.
            getParentFragmentManager().popBackStack();
        });
    }

    /**
     * Turns a chosen suggestion into SearchingData for the callback. A null argument is ignored. A
     * suggestion without a coordinate only shows an error and keeps the screen open.
     */
    private void setPoiTextWithLocateSuggestInfo(SuggestionResult.SuggestionInfo suggestInfo) {
        if (suggestInfo == null) {
            return;
        }

        Log.e(TAG, "当前检索数据" + suggestInfo);
        Log.e(TAG, "当前检索数据" + suggestInfo.pt);

        if (suggestInfo.pt == null) {
            DialogUtil.showError(getString(R.string.not_find_result));
        } else {
            SearchingData data = new SearchingData();
            data.setLatitude(suggestInfo.pt.latitude);
            data.setCityCode(suggestInfo.getAdCode());
            data.setLongitude(suggestInfo.pt.longitude);
            data.setKey(suggestInfo.key);
            data.setCity(suggestInfo.city);


            // The place is passed on before the screen is popped below, so the receiver has the
            // data when control returns to it.
            startingCallBack.sendPoiToActivity(data);

            // The watcher is detached so that setting the chosen name does not run
            // afterTextChanged, which would send another suggestion request. It is reattached
            // after the cursor is moved.
            mPoi.removeTextChangedListener(mMyTextWatcher);
            mPoi.setText(suggestInfo.getKey());
            mSearchingItemAdapter.setSuggestionRecord(getContext(), suggestInfo,SearchingTypeEnum.START_POINT.getValue());
            // Puts the cursor at the end. For a key of 6 characters the selection index is 6.
            mPoi.setSelection(suggestInfo.getKey().length());
            mPoi.addTextChangedListener(mMyTextWatcher);

            CommonUtils.closeKeyBoard(getActivity());
            super.getParentFragmentManager().popBackStack();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover a fragment destroyed before onCreateView created the clients.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
        Log.e(TAG, "销毁检索");
    }


    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Only a null result or RESULT_NOT_FOUND shows the error. Other error codes go on to
        // getAllPoi.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            DialogUtil.showError(getString(R.string.not_find_result));
            return;
        }
        List<PoiInfo> allPoi = poiResult.getAllPoi();
        // A non-empty POI list removes the suggestion list from the layout with GONE. An empty or
        // null list changes nothing.
        if (CollUtil.isNotEmpty(allPoi)) {
            this.mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * This and the next two callbacks are required by the listener interface and do nothing here.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // 判断suggestionResult是否为空或无结果
        if (suggestionResult == null
                || suggestionResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            DialogUtil.showError(getString(R.string.not_find_result));
            return;
        }

        // 获取所有的SuggestionInfo
        List<SuggestionResult.SuggestionInfo> allPoi = suggestionResult.getAllSuggestions();

        // 判断allPoi是否为空
        if (CollUtil.isNotEmpty(allPoi)) {
            // 显示mRecyclerView并将allPoi赋值给mSearchingItemAdapter
            this.mRecyclerView.setVisibility(View.VISIBLE);
            // updateData refreshes the adapter that initRecommendSearchList attached to the list.
            if (mSearchingItemAdapter == null) {
                mSearchingItemAdapter = new SearchingItemAdapter(allPoi);
            } else {
                mSearchingItemAdapter.updateData(allPoi);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For the same edit, onTextChanged runs before afterTextChanged. So clearing the box
            // first hides the list, and the stored records loaded afterwards stay hidden until a
            // later suggestion result makes the list visible.
            if (s.length() <= 0) {
                if (DepartureFragment.this.mRecyclerView.getVisibility() == View.VISIBLE) {
                    DepartureFragment.this.mRecyclerView.setVisibility(View.INVISIBLE);
                }

            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Despite its name, this holds the text typed into the edit box, not a city.
            String currentModeCity = DepartureFragment.this.mPoi.getText().toString();

            // With no city or no text, no request is sent. The adapter is refilled with stored
            // START_POINT records instead.
            if (TextUtils.isEmpty(DepartureFragment.this.cityStr)
                    || TextUtils.isEmpty(currentModeCity)) {
                List<SuggestionResult.SuggestionInfo> suggestionRecordList = mSearchingItemAdapter
                        .getSuggestionRecordList(getContext(), DepartureFragment.this.mRecyclerView,
                                SearchingTypeEnum.START_POINT.getValue());

                // With no stored records, the adapter keeps whatever suggestions it held before.
                if (suggestionRecordList.size() > 0) {
                    mSearchingItemAdapter.updateData(suggestionRecordList);
                }
                return;
            }

            // The list is hidden while a request is pending. onGetSuggestionResult shows it again
            // only when results are non-empty.
            if (DepartureFragment.this.mRecyclerView.getVisibility() == View.VISIBLE) {
                DepartureFragment.this.mRecyclerView.setVisibility(View.INVISIBLE);
            }

            // A request is sent on every edit that leaves text, restricted to cityStr by
            // citylimit(true). For example, typing three letters sends three requests.
            DepartureFragment.this.mSuggestionSearch.requestSuggestion((new
                    SuggestionSearchOption()).city(DepartureFragment.this.cityStr)
                    .keyword(currentModeCity)
                    .citylimit(true));
        }
    }
}

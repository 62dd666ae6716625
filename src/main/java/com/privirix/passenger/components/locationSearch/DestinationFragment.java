/*
 * Runs the screen where the user picks a destination: typed text becomes map-SDK suggestion
 * requests, and a tapped suggestion is sent back through ISearchingCallBack. onCreateView creates
 * both search clients, reads the default city from the callback, sets up the city picker and edit
 * box, then loads stored END_POINT records into the list. MyTextWatcher turns each edit into
 * either a reload of stored records or a suggestion request, and onGetSuggestionResult pushes the
 * answers into the shared adapter. Tapping a row reports the place, saves it as a record and pops
 * this fragment. setDestinationCallBack must be called before the view is created.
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

public class DestinationFragment extends Fragment implements OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener {
    private final String TAG = DestinationFragment.class.getSimpleName();
    private View view;
    private TextView mCity;
    private PoiSearch mPoiSearch;
    private EditText mPoi;
    /**
     * Filled from the callback, then from any non-blank city picked in the dialog. While it is
     * empty, afterTextChanged loads stored records and sends no request.
     */
    private String cityStr = "";
    /**
     * Kept as a field so the same watcher can be detached and reattached around the programmatic
     * setText in setPoiTextWithLocateSuggestInfo.
     */
    private MyTextWatcher mMyTextWatcher = new MyTextWatcher();
    private DialogCitySelector citySelector;
    private RecyclerView mRecyclerView;
    private SuggestionSearch mSuggestionSearch;
    private SearchingItemAdapter mSearchingItemAdapter;
    /**
     * Dereferenced in initDefaultCity during onCreateView, so it must be set beforehand.
     */
    private ISearchingCallBack destinationCallBack;


    public void setDestinationCallBack(ISearchingCallBack destinationCallBack) {
        this.destinationCallBack = destinationCallBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_destination, container, false);
        //实例化poiSearch
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        // initPoi runs before initRecommendSearchList, but its watcher only fires on later edits.
        // By then mRecyclerView and mSearchingItemAdapter have been assigned.
        initToolBar();
        initDefaultCity();
        initCityView();
        initPoi();
        initRecommendSearchList();

        return view;
    }

    private void initDefaultCity() {
        this.cityStr = destinationCallBack.sendCityToSearching();
    }

    private void initCityView() {
        mCity = view.findViewById(R.id.choice_city);
        // Shows the city read in initDefaultCity, which runs just before this.
        mCity.setText(this.cityStr);
        citySelector = new DialogCitySelector(getActivity());
        mCity.setOnClickListener(v -> {
            CommonUtils.closeKeyBoard(getActivity());

            citySelector.dialog(new DialogCitySelector.CityEvent() {
                @Override
                public void handleEvent(FullScreenDialog dialog, View view) {
                    // A blank selection leaves both the label and cityStr as they were.
                    if (StrUtil.isNotBlank(citySelector.getCityName())) {
                        mCity.setText(citySelector.getCityName());
                        cityStr = citySelector.getCityName();
                    }
                    // Typed text is searched again in the new city, limited to it by
                    // citylimit(true). An empty box sends nothing.
                    String poi = mPoi.getText().toString();
                    if (StrUtil.isNotBlank(poi)) {
                        mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().city(cityStr).keyword(poi).citylimit(true));
                    }
                }

                @Override
                public void loadDataSuccess() {
                    // Runs when the selector's data has loaded and dismisses the wait prompt.
                    DialogUtil.closeWait(); // 关闭等待提示
                }
            });
        });
    }

    private void initToolBar() {
        Toolbar mToolbar = view.findViewById(R.id.return_img);
        mToolbar.setOnClickListener(v -> {
            CommonUtils.closeKeyBoard(getActivity());
            // The keyboard is closed before popping the parent back stack, which returns to the
            // previous screen.
            getParentFragmentManager().popBackStack();
        });
    }

    private void initPoi() {
        mPoi = view.findViewById(R.id.destination_poi_edit);
        mPoi.requestFocus();
        CommonUtils.openKeyBoard(getActivity(), mPoi, null);
        mPoi.setOnEditorActionListener((v, actionId, event) -> false);
        mPoi.addTextChangedListener(mMyTextWatcher);
    }

    private void initRecommendSearchList(){
        // 获取RecyclerView控件
        mRecyclerView = view.findViewById(R.id.destination_list_linearLayout);
        // Nothing below runs when the layout has no such view, so the list and adapter are only
        // set up when it exists.
        if (mRecyclerView==null){
            return;
        }


        // 创建LinearLayoutManager对象
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        // 添加Item的点击事件

        mSearchingItemAdapter = new SearchingItemAdapter();
        // The throwaway adapter only loads stored END_POINT records. When any exist, a new adapter
        // built from them replaces it.
        List<SuggestionResult.SuggestionInfo> suggestionRecordList = mSearchingItemAdapter.getSuggestionRecordList(getContext(),
                mRecyclerView,
                SearchingTypeEnum.END_POINT.getValue());

        if (suggestionRecordList.size()>0){
            mSearchingItemAdapter = new SearchingItemAdapter(suggestionRecordList);
        }

        // The position is looked up in mSearchingItemAdapter at click time, so it matches the data
        // from the latest updateData call.
        mSearchingItemAdapter.setOnItemClickListener((parent, view, position, id) -> setPoiTextWithLocateSuggestInfo(mSearchingItemAdapter.getSuggestion(position)));

        // 设置适配器
        mRecyclerView.setAdapter(mSearchingItemAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll state change hides the soft keyboard.
                CommonUtils.closeKeyBoard(DestinationFragment.this.getActivity());
            }
        });
    }


    /**
     * Builds SearchingData from the chosen suggestion and hands it to the callback. A null
     * argument returns at once. A missing coordinate shows an error and the screen stays open.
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
            data.setCityCode(suggestInfo.getAdCode());
            data.setLatitude(suggestInfo.pt.latitude);
            data.setLongitude(suggestInfo.pt.longitude);
            data.setKey(suggestInfo.key);
            data.setCity(suggestInfo.city);
            // The callback receives the place before the fragment is popped at the end of this
            // branch.
            destinationCallBack.sendPoiToActivity(data);
            // The watcher is removed so that writing the chosen name into the box does not trigger
            // a new suggestion request. It is added back after the cursor moves.
            mPoi.removeTextChangedListener(mMyTextWatcher);
            mPoi.setText(suggestInfo.getKey());
            mSearchingItemAdapter.setSuggestionRecord(getContext(), suggestInfo, SearchingTypeEnum.END_POINT.getValue());
            // Moves the cursor to the end of the key. For example, a 4-character key gives index
            // 4.
            mPoi.setSelection(suggestInfo.getKey().length());
            mPoi.addTextChangedListener(mMyTextWatcher);

            CommonUtils.closeKeyBoard(getActivity());
            super.getParentFragmentManager().popBackStack();

        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards cover a destroy that happens before onCreateView created the clients.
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
        // The error shows only for a null result or RESULT_NOT_FOUND. Other error codes fall
        // through to getAllPoi.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            DialogUtil.showError(getString(R.string.not_find_result));
            return;
        }
        List<PoiInfo> allPoi = poiResult.getAllPoi();
        // Any non-empty POI list hides the suggestion list with GONE. Null or empty leaves it as
        // is.
        if (CollUtil.isNotEmpty(allPoi)) {
            this.mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * This and the next two are interface callbacks that do nothing here.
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
            // updateData refreshes the adapter attached to the list in initRecommendSearchList.
            if (mSearchingItemAdapter==null) {
                mSearchingItemAdapter = new SearchingItemAdapter(allPoi);
            }else {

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
            // This runs before afterTextChanged for the same edit. Clearing the box hides the
            // list, and the stored records reloaded next stay hidden until a non-empty result
            // arrives.
            if (s.length() <= 0) {
                if (DestinationFragment.this.mRecyclerView.getVisibility() == View.VISIBLE) {
                    DestinationFragment.this.mRecyclerView.setVisibility(View.INVISIBLE);
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Holds the text currently in the edit box.
            String Poi = DestinationFragment.this.mPoi.getText().toString();
            // Without a city or text, stored END_POINT records are loaded instead of sending a
            // request.
            if (TextUtils.isEmpty(DestinationFragment.this.cityStr) || TextUtils.isEmpty(Poi)) {
                List<SuggestionResult.SuggestionInfo> suggestionRecordList = mSearchingItemAdapter
                        .getSuggestionRecordList(
                                getContext(),
                                DestinationFragment.this.mRecyclerView,
                                SearchingTypeEnum.END_POINT.getValue());

                // If nothing is stored, the adapter keeps its previous suggestions.
                if (suggestionRecordList.size()>0){
                    mSearchingItemAdapter.updateData(suggestionRecordList);
                }
                return ;
            }
            // The list stays hidden until onGetSuggestionResult gets a non-empty answer.
            if (DestinationFragment.this.mRecyclerView.getVisibility() == View.VISIBLE) {
                DestinationFragment.this.mRecyclerView.setVisibility(View.INVISIBLE);
            }

            // Every edit that leaves text sends one request. citylimit(false) means results are
            // not confined to cityStr, whereas the dialog's request passes true.
            DestinationFragment.this.mSuggestionSearch.requestSuggestion(
                    new SuggestionSearchOption().city(DestinationFragment.this.cityStr).keyword(Poi).citylimit(false));
        }
    }
}

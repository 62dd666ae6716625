/*
 * Displays map search suggestions in a RecyclerView and keeps a per-key history of chosen
 * suggestions, stored as a JSON list through ShareUtils. The list passed to the constructor or to
 * updateData is what getItemCount, onBindViewHolder and getSuggestion all read. Each bound row
 * shows the suggestion key, shows its address only when one is present, and shows a divider on
 * every row but the last. A row click is passed to the AdapterView.OnItemClickListener given to
 * setOnItemClickListener, with the row's current position. getSuggestionRecordList and
 * setSuggestionRecord read and extend the stored history with Gson, apart from the displayed list.
 */
package com.privirix.passenger.components.locationSearch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.util.StrUtil;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privirix.passenger.R;
import com.privirix.passenger.utils.GsonUtil;
import com.privirix.passenger.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SearchingItemAdapter extends RecyclerView.Adapter {


    /**
     * Null until the list constructor or updateData supplies a list. Every reader checks for null
     * first, and getItemCount reports 0 in that case.
     */
    private List<SuggestionResult.SuggestionInfo> mSuggestionInfoList = null;
    private AdapterView.OnItemClickListener mItemClickListener;


    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        private View mItemView;
        private View mImgView;
        private TextView mPoiNamePreFix;
        private TextView mPoiName;
        private TextView mPoiAddress;
        private View updownline;
        private SuggestionResult.SuggestionInfo mSuggestionInfo = null;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.mItemView = itemView;

            mImgView = itemView.findViewById(R.id.imgLocate);
            mPoiNamePreFix = itemView.findViewById(R.id.namePrefix);
            mPoiName = itemView.findViewById(R.id.poiResultName);
            mPoiAddress = itemView.findViewById(R.id.poiAddress);
            updownline = itemView.findViewById(R.id.updownLine);

        }

        public void setSuggestionInfo(SuggestionResult.SuggestionInfo info) {
            mSuggestionInfo = info;
        }
    }

    public SearchingItemAdapter() {
    }

    public SearchingItemAdapter(List<SuggestionResult.SuggestionInfo> infoList) {
        mSuggestionInfoList = infoList;
    }

    /**
     * Returns null instead of throwing when the list is unset or the index is outside 0..size-1.
     * With three items, index 3 or -1 gives null.
     */
    public SuggestionResult.SuggestionInfo getSuggestion(int index) {
        SuggestionResult.SuggestionInfo info = null;
        if ((index >= 0) && (mSuggestionInfoList != null) && (index < mSuggestionInfoList.size())
        ) {
            info = mSuggestionInfoList.get(index);
        }
        return info;
    }


    public void updateData(List<SuggestionResult.SuggestionInfo> list){
        // An empty list is ignored, so the previous suggestions stay on screen instead of being
        // cleared.
        if(list.size() <= 0){
            return;
        }
        mSuggestionInfoList = list;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_searching_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (mSuggestionInfoList == null) {
            return;
        }
        if (position < 0 || position >= mSuggestionInfoList.size()) {
            return;
        }

        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder mvh = (MyViewHolder) holder;
        SuggestionResult.SuggestionInfo info = mSuggestionInfoList.get(position);
        if (info == null) {
            return;
        }

        // 为整个当前条目设置点击监听器
        mvh.mItemView.setOnClickListener(v -> {
            if (mSuggestionInfoList == null) {
                return;
            }
            // The position is read when the click happens, not taken from the bind-time position
            // argument. A row that moved after binding therefore still reports where it sits now.
            int adapterPosition = holder.getLayoutPosition(); // 最新的、实时的正确位置
            // Unless stable ids are enabled on the adapter, RecyclerView reports
            // RecyclerView.NO_ID here.
            long itemId = holder.getItemId();
            // The listener receives a null parent, so it has to work from the position and the row
            // view alone.
            mItemClickListener.onItemClick(null, mvh.mItemView, adapterPosition, itemId);
        });

        mvh.setSuggestionInfo(info);
        mvh.mPoiName.setText(info.getKey());
        String address = info.getAddress();
        // Rows are recycled, so both branches must set the divider's visibility. With three items,
        // only position 2 hides its divider.
        if (position == mSuggestionInfoList.size() - 1) {
            mvh.updownline.setVisibility(View.GONE);
        } else {
            mvh.updownline.setVisibility(View.VISIBLE);
        }

        // For the same recycling reason, both cases are set here. An empty or null address hides
        // the field; otherwise the field is refilled and shown again.
        if (TextUtils.isEmpty(address)) {
            mvh.mPoiAddress.setVisibility(View.GONE);
        } else {
            mvh.mPoiAddress.setText(info.getAddress());
            mvh.mPoiAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (mSuggestionInfoList == null) {
            return 0;
        }
        return mSuggestionInfoList.size();
    }


    /**
     * 获取历史记录
     */
    public List<SuggestionResult.SuggestionInfo> getSuggestionRecordList(Context activity, RecyclerView recListView, String key) {
        //获取历史记录
        String destinationHistory = ShareUtils.getString(activity, key);
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
        // Only a non-blank stored string makes the history panel visible and gets parsed.
        // Otherwise the empty list is returned and the panel's visibility is left as it was.
        if (StrUtil.isNotBlank(destinationHistory)) {
            recListView.setVisibility(View.VISIBLE); // 显示目的地历史记录面板
            list = new Gson().fromJson(destinationHistory, new TypeToken<List<SuggestionResult.SuggestionInfo>>() {
            }.getType());
            if (list.size() > 0) {
            }
        }
        return list;
    }

    public void setSuggestionRecord(Context activity, SuggestionResult.SuggestionInfo info, String key) {
        // 搜索框点击的内容存入到本地
        List<SuggestionResult.SuggestionInfo> infoList = new ArrayList<>();
        // 从本地读取目的地的历史记录
        String destinationHistory = ShareUtils.getString(activity, key);
        // Duplicates are matched by getKey alone. If any stored entry has the same key, nothing is
        // written and that entry keeps its place. A new entry is appended at the end, so the
        // stored list runs from oldest to newest.
        if (StrUtil.isNotBlank(destinationHistory)) {
            List<SuggestionResult.SuggestionInfo> locationDescriptionsLocal = new Gson().fromJson(destinationHistory, new TypeToken<List<SuggestionResult.SuggestionInfo>>() {
            }.getType());
            // 判断集合中是否包含该对象
            List<SuggestionResult.SuggestionInfo> collect = locationDescriptionsLocal.stream().filter(item -> item.getKey().equals(info.getKey())).collect(Collectors.toList());
            if (collect.size() > 0) {
                return;
            }
            locationDescriptionsLocal.add(info);
            ShareUtils.putString(activity, key, GsonUtil.toJsonStr(locationDescriptionsLocal));
        } else {
            // No history is stored yet under this key, so a one-entry list is saved.
            infoList.add(info);
            ShareUtils.putString(activity, key, GsonUtil.toJsonStr(infoList));
        }
    }
}

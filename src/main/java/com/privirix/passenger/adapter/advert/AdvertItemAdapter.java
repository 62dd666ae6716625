/*
 * RecyclerView adapter that shows one advertisement image per row from an optional list of
 * AdvertisementFileVo. The list starts null or as given and grows only through updateData, and
 * every reader treats a null list as empty. Row clicks are forwarded to an
 * AdapterView.OnItemClickListener with the holder's layout position.
 */
package com.privirix.passenger.adapter.advert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privirix.passenger.R;
import com.privirix.passenger.domain.AdvertisementFileVo;
import com.privirix.passenger.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 广告轮播图视图
 */
public class AdvertItemAdapter extends RecyclerView.Adapter {
    private List<AdvertisementFileVo> mAdvertList = null;
    private AdapterView.OnItemClickListener mItemClickListener;

    public AdvertItemAdapter() { }

    public AdvertItemAdapter(List<AdvertisementFileVo> dataList) {
        mAdvertList = dataList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public AdvertisementFileVo getAdvertisement(int position) {
        // Out-of-range positions and a null list return null instead of throwing; for example,
        // position 3 on a 3-item list returns null.
        if (position < 0 || mAdvertList == null || position >= mAdvertList.size()) {
            return null;
        }

        return mAdvertList.get(position);
    }

    public void updateData(List<AdvertisementFileVo> dataList) {
        // An empty list returns early with no refresh. Otherwise the items are appended after the
        // existing ones rather than replacing them.
        if(dataList.size()<=0){
            return;
        }
        if (mAdvertList == null) {
            mAdvertList = new ArrayList<>();
        }
        mAdvertList.addAll(dataList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.activity_advert_items, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mAdvertList == null) {
            return;
        }

        if ((position >= 0) && (position < mAdvertList.size())) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Each bind serializes the item with GsonUtil.toJsonStr and parses it back into an
            // AdvertisementFileVo. A null result leaves the row unbound.
            AdvertisementFileVo ad =  GsonUtil.jsonToBean(GsonUtil.toJsonStr(mAdvertList.get(position)),AdvertisementFileVo.class);
            if (ad == null) {
                return;
            }

            myViewHolder.mItemView.setOnClickListener(view -> {
                // The listener is checked at click time, so one set after binding is still used.
                if (mAdvertList == null || mItemClickListener == null) {
                    return;
                }

                // The layout position is read when the row is clicked, not the position it was
                // bound at. The parent argument is null because there is no AdapterView.
                int post = holder.getLayoutPosition();
                long id = holder.getItemId();
                mItemClickListener.onItemClick(null, myViewHolder.mItemView, post, id);
            });

            myViewHolder.setAdvertInfo(ad);

            myViewHolder.advertImage.setImageBitmap(ad.getBitmap());
            myViewHolder.advertImage.setOnClickListener(view -> {
                //点击广告事件
                System.out.println("广告链接地址===========:"+ad.getAdvertisementLink());
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return ((mAdvertList == null) ? 0 : mAdvertList.size());
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private View mItemView;
        private ImageView advertImage;
        private AdvertisementFileVo advertInfo = null;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            advertImage = itemView.findViewById(R.id.advert_image);
        }

        public void setAdvertInfo(AdvertisementFileVo ad) {
            advertInfo = ad;
        }
    }
}

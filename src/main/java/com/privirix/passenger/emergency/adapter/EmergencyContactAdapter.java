/*
 * Shows emergency contacts as RecyclerView rows, inflating one row layout per item and filling its
 * phone and name text views. The list is either supplied to the constructor or created by the
 * first non-empty updateData call, and later calls append to it. Row taps go to an
 * AdapterView.OnItemClickListener with a null parent, the row view, the row's layout position and
 * its item id. getItemCount and every lookup treat a null list as empty.
 */
package com.privirix.passenger.emergency.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privirix.passenger.R;
import com.privirix.passenger.domain.EmergencyContact;
import com.privirix.passenger.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 紧急联系人列表的adapter
 */
public class EmergencyContactAdapter extends RecyclerView.Adapter{

    /**
     * Holds the caller's list object itself when passed to the constructor, and stays null until a
     * list is supplied.
     */
    private List<EmergencyContact> mEmergencyContactList = null;
    /**
     * While null, row taps are ignored.
     */
    private AdapterView.OnItemClickListener mItemClickListener;

    public EmergencyContactAdapter() { }

    public EmergencyContactAdapter(List<EmergencyContact> emergencyContactList) {
        mEmergencyContactList = emergencyContactList;
    }

    //点击Item事件监听
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        mItemClickListener = listener;
    }

    public EmergencyContact getEmergencyContact(int position) {
        // Returns null for a null list or any position outside 0..size-1; with three contacts,
        // position 3 yields null.
        if (position < 0 || mEmergencyContactList == null || position >= mEmergencyContactList.size()) return null;
        return mEmergencyContactList.get(position);
    }

    public void updateData(List<EmergencyContact> lists) {
        // An empty argument returns early with no refresh; otherwise contacts are appended, so
        // repeated calls accumulate entries rather than replacing them.
        if (lists.size() <= 0) return ;
        if (mEmergencyContactList == null) {
            mEmergencyContactList = new ArrayList<>();
        }
        // If the list came from the constructor, that caller's list object grows as well.
        mEmergencyContactList.addAll(lists);
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_emergency_contact_item, parent, false);
        return new MyViewHolder(itemView);
    }

    //设置view和holder间的数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mEmergencyContactList == null) return ;
        if (position < 0 || position >= mEmergencyContactList.size()) return ;

        MyViewHolder viewHolder = (MyViewHolder) holder;
        // Binds the contact after converting it to a JSON string and back through GsonUtil; a null
        // result leaves the row with its previous text.
        EmergencyContact info = GsonUtil.jsonToBean(GsonUtil.toJsonStr(mEmergencyContactList.get(position)), EmergencyContact.class);
        if (info == null) return;

        //点击事件监听
        viewHolder.mItemView.setOnClickListener(view -> {
            if (mEmergencyContactList == null) return ;
            if (mItemClickListener == null) return ;

            // Reads the position at tap time rather than the bound position, so moves made after
            // binding are reflected.
            int layoutPosition = holder.getLayoutPosition();
            // This adapter does not enable stable ids, so the value passed on is RecyclerView's
            // NO_ID.
            long id = holder.getItemId();
            // There is no AdapterView here, so the parent argument is null.
            mItemClickListener.onItemClick(null, viewHolder.mItemView, layoutPosition, id);
        });

        viewHolder.setEmergencyContact(info);

        //成员变量赋值
        viewHolder.emergencyContactPhone.setText(info.getContactPhone());
        viewHolder.emergencyContactName.setText(info.getContactName());
    }

    @Override
    public int getItemCount() {
        return mEmergencyContactList == null ? 0 : mEmergencyContactList.size();
    }

    /**
     * Finds the two text views once when the row is created, so each bind only sets text.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        private View mItemView;
        private TextView emergencyContactPhone;
        private TextView emergencyContactName;

        private EmergencyContact mEmergencyContact = null;

        public MyViewHolder(View itemView) {
            super(itemView);

            mItemView = itemView;

            //绑定ID值
            emergencyContactPhone = itemView.findViewById(R.id.emergency_contact_phone);
            emergencyContactName = itemView.findViewById(R.id.emergency_contact_name);
        }

        public void setEmergencyContact(EmergencyContact emergencyContact) {
            mEmergencyContact = emergencyContact;
        }
    }
}

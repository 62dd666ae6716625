/*
 * Feeds a ListView from a list of AreaEntity rows, showing each row's name and its tel as text.
 * The list is kept by reference, so the owner can rewrite it and call notifyDataSetChanged to
 * redraw.
 */
package com.privirix.passenger.components.dialog.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.privirix.passenger.R;

import java.util.List;

/**
 * 区号选择
 */
public class AreaCodeAdapter extends BaseAdapter {

    private final LayoutInflater inflate;

    /**
     * This is the same list object the caller passed in, so rows come from its current contents,
     * which the area dialog rewrites while searching.
     */
    private final List<AreaEntity> areaEntities;

    public AreaCodeAdapter(Context context, List<AreaEntity> areaEntities) {
        this.areaEntities = areaEntities;
        this.inflate = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return areaEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return areaEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when the list is filtered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaEntity areaEntity = areaEntities.get(position);
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.list_area_code_item, null);
        }
        ((QMUISpanTouchFixTextView) convertView.findViewById(R.id.name)).setText(areaEntity.getName());
        ((QMUISpanTouchFixTextView) convertView.findViewById(R.id.tel)).setText(String.valueOf(areaEntity.getTel()));
        return convertView;
    }
}

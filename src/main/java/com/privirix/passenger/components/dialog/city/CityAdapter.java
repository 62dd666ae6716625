/*
 * Feeds a ListView from a list of CityEntity rows and shows only each city's name. The list is
 * held by reference, so the owner can change it and call notifyDataSetChanged to redraw.
 */
package com.privirix.passenger.components.dialog.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.privirix.passenger.R;

import java.util.List;

/**
 * city list adapter
 */
public class CityAdapter extends BaseAdapter {

    private final LayoutInflater inflate;

    private final List<CityEntity> entities;

    public CityAdapter(Context context, List<CityEntity> entities) {
        this.entities = entities;
        this.inflate = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change as search filtering shrinks the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityEntity entity = entities.get(position);
        // A recycled row view is reused when one is given, so only the name text is reset for each
        // row.
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.list_city_item, null);
        }
        QMUISpanTouchFixTextView name = convertView.findViewById(R.id.name);
        name.setText(entity.getName());
        return convertView;
    }
}

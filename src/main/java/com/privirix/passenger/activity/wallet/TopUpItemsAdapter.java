/*
 * Grid adapter that shows an int array of amounts as buttons with a "元" suffix. The cell at
 * selectedPosition is drawn filled green and the others with a green border. The caller sets the
 * amounts and the selection and is responsible for redrawing after a selection change.
 */
package com.privirix.passenger.activity.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privirix.passenger.R;

/**
 * Grid of top-up amounts with a single selected cell, tracked by selectedPosition.
 */
public class TopUpItemsAdapter extends BaseAdapter {

    private Context mContext;

    private int[] mFaceValues;

    /**
     * -1 means nothing is selected, so no cell matches at first.
     */
    private int selectedPosition = -1;

    @Override
    public int getCount() {
        // mFaceValues is null until setFaceValues is called, so it must be set before the grid
        // draws.
        return mFaceValues.length;
    }

    public TopUpItemsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setFaceValues(int[] data) {
        this.mFaceValues = data;
        // Setting new amounts triggers a redraw immediately.
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        // No redraw happens here; the caller must call notifyDataSetChanged.
        this.selectedPosition = position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the amount; TopUpActivity reads amounts from its own array.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells reuse the ViewHolder stored in their tag, which avoids repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_top_up_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.btn.setText(mFaceValues[position] + "元");

        // Both branches set the background and the color, because a recycled cell may still carry
        // the previous cell's selected style.
        if (selectedPosition == position) {
            holder.btn.setBackgroundResource(R.drawable.btn_green);
            holder.btn.setTextColor(Color.WHITE);
        } else {
            holder.btn.setBackgroundResource(R.drawable.btn_green_border);
            holder.btn.setTextColor(Color.parseColor("#00B578"));
        }
        return convertView;
    }

    class ViewHolder {

        private TextView btn;

        ViewHolder(View view) {
            //初始化控件
            btn = view.findViewById(R.id.face_value_btn);
        }
    }
}

/*
 * Adapts a list of MonthMaster records to a ListView, showing each month's name in the row layout
 * used for online music categories. Rows are recycled through a view holder kept in each row's
 * tag.
 */
package com.talleria.bapsnityagaan.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.objects.MonthMaster;

import java.util.List;

/**
 * Custom month list of an online audio category
 */
public class OnlineMusicMonthCategoryAdapter extends BaseAdapter {

    private List<MonthMaster> monthMasterList;
    private Context context;
    private LayoutInflater layoutInflater;


    /**
     * The list is held by reference. A null list shows as empty.
     */
    public OnlineMusicMonthCategoryAdapter(List<MonthMaster> monthMasterList, Context context) {
        this.monthMasterList = monthMasterList;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reporting zero for a null list keeps the ListView from calling getItem, which does not
        // check for null.
        return monthMasterList != null ? monthMasterList.size() : 0;
    }

    @Override
    public MonthMaster getItem(int position) {
        return monthMasterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered. Otherwise the holder saved
        // in its tag avoids another findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_online_music_category, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textMonthName = (TextView) convertView.findViewById(R.id.textCategoryName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textMonthName.setText(getItem(position).getMonthName());

        return convertView;
    }

    static class ViewHolder {
        TextView textMonthName;
    }
}

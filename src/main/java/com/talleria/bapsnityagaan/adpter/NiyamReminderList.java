/*
 * Adapts a list of NiyamReminder items to rows showing each reminder's note and its time as
 * two-digit HH:MM. Rows are reused through a ViewHolder kept in the view's tag, and a null list
 * counts as empty. The inflater lookup is wrapped so that a failure there is printed and not
 * thrown from the constructor.
 */
package com.talleria.bapsnityagaan.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.objects.NiyamReminder;

import java.util.List;

/**
 * Custom Niyam Reminder List
 */
public class NiyamReminderList extends BaseAdapter {

    private List<NiyamReminder> niyamReminderList;
    private Context context;
    private LayoutInflater layoutInflater;


    public NiyamReminderList(List<NiyamReminder> niyamReminderList, Context context) {
        this.niyamReminderList = niyamReminderList;
        this.context = context;

        // If the lookup throws, the stack trace is printed and the adapter is still built, with
        // layoutInflater left null.
        try {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return niyamReminderList != null ? niyamReminderList.size() : 0;
    }

    @Override
    public NiyamReminder getItem(int position) {
        return niyamReminderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflates and looks up the views only for a new row; a recycled row takes its holder from
        // the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_niyam_reminder_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageThumbnail = (ImageView) convertView.findViewById(R.id.imageThumbnail);
            viewHolder.textNiyamName = (TextView) convertView.findViewById(R.id.textNiyamName);
            viewHolder.textReminderTime = (TextView) convertView.findViewById(R.id.text_niyam_time);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textNiyamName.setText(getItem(position).getNote());
        int hour = getItem(position).getHour();
        int minute = getItem(position).getMinute();

        // Pads each part to two digits: hour 7 and minute 5 give "07:05", 14 and 30 give "14:30".
        // Values of ten or more are appended as plain numbers.
        viewHolder.textReminderTime.setText((hour < 10 ? "0"+hour : hour)+":"+(minute < 10 ? "0"+minute : minute));

        return convertView;
    }

    static class ViewHolder {
        ImageView imageThumbnail;
        TextView textNiyamName;
        TextView textReminderTime;
    }
}

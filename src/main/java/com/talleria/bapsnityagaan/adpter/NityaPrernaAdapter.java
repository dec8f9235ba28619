/*
 * Adapts a list of NityaPrerna items to rows showing each item's name and month as text. Rows are
 * reused through a ViewHolder kept in the view's tag, and a null list counts as empty.
 */
package com.talleria.bapsnityagaan.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.objects.NityaPrerna;

import java.util.List;

/**
 * Nitya Prerna List Adapter
 */
public class NityaPrernaAdapter extends BaseAdapter {

    private List<NityaPrerna> nityaPrernaList;
    private Context context;
    private LayoutInflater layoutInflater;

    public NityaPrernaAdapter(List<NityaPrerna> nityaPrernaList, Context context) {
        this.nityaPrernaList = nityaPrernaList;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return nityaPrernaList != null ? nityaPrernaList.size() : 0;
    }

    @Override
    public NityaPrerna getItem(int position) {
        return nityaPrernaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflates and looks up the text views only for a new row; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_nitya_prerna_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textMusicName = (TextView) convertView.findViewById(R.id.textNiyamName);
            viewHolder.textMusicMonth = (TextView) convertView.findViewById(R.id.text_niyam_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textMusicName.setText(getItem(position).getName());
        viewHolder.textMusicMonth.setText(getItem(position).getMonth());

        return convertView;
    }

    static class ViewHolder {
        TextView textMusicName;
        TextView textMusicMonth;
    }
}

package com.talleria.bapsnityagaan.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.interfaces.NeedMoreDataListener;
import com.talleria.bapsnityagaan.objects.OnlineMusicData;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Custom online video list adapter
 */
public class OnlineVideoAdapter extends BaseAdapter {

    private List<OnlineMusicData> onlineMusicDataList;
    private Context context;
    private LayoutInflater layoutInflater;
    private NeedMoreDataListener needMoreDataListener;


    /**
     * The list is held by reference, so appended pages and resolved thumbnails appear after
     * notifyDataSetChanged. A null list shows as empty.
     */
    public OnlineVideoAdapter(List<OnlineMusicData> onlineMusicDataList, Context context, NeedMoreDataListener needMoreDataListener) {
        this.onlineMusicDataList = onlineMusicDataList;
        this.context = context;
        this.needMoreDataListener = needMoreDataListener;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return onlineMusicDataList != null ? onlineMusicDataList.size() : 0;
    }

    @Override
    public OnlineMusicData getItem(int position) {
        return onlineMusicDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_online_music_category, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageThumbnail = (ImageView) convertView.findViewById(R.id.imageThumbnail);
            viewHolder.textVideoName = (TextView) convertView.findViewById(R.id.textCategoryName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Same paging rule as OnlineMusicAdapter: the last row of a full page of 10 asks for
        // the next page.
        if (position == getCount() - 1 && (position + 1) % 10 == 0) {
            needMoreDataListener.onNeedMoreData();
        }

        viewHolder.textVideoName.setText(getItem(position).getName());

        // The thumbnail is known only once the YouTube id has been resolved.
        if (getItem(position).getYoutubeStreamMediumThumbnail() != null)
            Picasso.with(context).load(getItem(position).getYoutubeStreamMediumThumbnail()).into(viewHolder.imageThumbnail);

        return convertView;
    }

    static class ViewHolder {
        ImageView imageThumbnail;
        TextView textVideoName;
    }
}

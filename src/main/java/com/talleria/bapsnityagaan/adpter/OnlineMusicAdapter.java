/*
 * Adapts a list of OnlineAudio items to rows showing the audio name and, for items available
 * offline, an offline marker. Binding also drives paging: when the last row is bound and the count
 * is a multiple of ten, the adapter asks its NeedMoreDataListener for more items. A null list
 * counts as empty.
 */
package com.talleria.bapsnityagaan.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.interfaces.NeedMoreDataListener;
import com.talleria.bapsnityagaan.objects.OnlineAudio;

import java.util.List;

/**
 * Custom Audio List Adapter
 */
public class OnlineMusicAdapter extends BaseAdapter {

    private List<OnlineAudio> onlineAudioList;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Called from getView while rows are being bound, so it runs on the thread that draws the
     * list.
     */
    private NeedMoreDataListener needMoreDataListener;


    public OnlineMusicAdapter(List<OnlineAudio> onlineAudioList, Context context, NeedMoreDataListener needMoreDataListener) {
        this.onlineAudioList = onlineAudioList;
        this.context = context;
        this.needMoreDataListener = needMoreDataListener;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return onlineAudioList != null ? onlineAudioList.size() : 0;
    }

    @Override
    public OnlineAudio getItem(int position) {
        return onlineAudioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_online_music_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textMusicName = (TextView) convertView.findViewById(R.id.textNiyamName);
            viewHolder.textOffline = (TextView) convertView.findViewById(R.id.textMusicOffline);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With 20 items, binding position 19 gives (19+1)%10 == 0 and asks for more; with 25 items
        // nothing is asked, so loading stops once a page arrives with fewer than ten. Rebinding
        // that last row, for example after scrolling away and back, asks again.
        if (position == getCount()-1 && (position+1)%10 == 0){
            needMoreDataListener.onNeedMoreData();
        }
        // Visibility is set in both branches because a recycled row may still carry the previous
        // item's marker state.
        if (getItem(position).isOfflineAvailable())
            viewHolder.textOffline.setVisibility(View.VISIBLE);
        else
            viewHolder.textOffline.setVisibility(View.GONE);

        viewHolder.textMusicName.setText(getItem(position).getAudioName());

        return convertView;
    }

    static class ViewHolder {
        TextView textMusicName;
        TextView textOffline;
    }
}

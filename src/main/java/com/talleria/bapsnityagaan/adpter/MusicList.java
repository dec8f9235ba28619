/*
 * Binds a list of MusicData to rows showing the track name and a Picasso-loaded thumbnail, with a
 * button that reports the row's position to a MusicListListner. Rows are reused through a
 * ViewHolder stored in the view's tag, and a null list shows as empty.
 */
package com.talleria.bapsnityagaan.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.interfaces.MusicListListner;
import com.talleria.bapsnityagaan.objects.MusicData;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Custom Audio List Adapter
 */
public class MusicList extends BaseAdapter {

    /**
     * Held by reference, not copied; rows reflect the list's contents each time getView runs.
     */
    private List<MusicData> musicDataList;
    private Context context;
    private LayoutInflater layoutInflater;
    private MusicListListner musicListListner;


    public MusicList(List<MusicData> musicDataList, Context context,MusicListListner musicListListner) {
        this.musicDataList = musicDataList;
        this.context = context;
        this.musicListListner = musicListListner;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of failing when the list view asks for its size.
        return musicDataList != null ? musicDataList.size() : 0;
    }

    @Override
    public MusicData getItem(int position) {
        // Expects a non-null list and an in-range position, which the list view guarantees through
        // getCount.
        return musicDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift if items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false: the parent supplies layout parameters only, and the list view
            // adds the row itself.
            convertView = layoutInflater.inflate(R.layout.list_row_music_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageThumbnail = (ImageView) convertView.findViewById(R.id.imageThumbnail);
            viewHolder.textMusicName = (TextView) convertView.findViewById(R.id.textMusicName);
            viewHolder.btnIteamClick = (Button) convertView.findViewById(R.id.btn_iteam_click);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textMusicName.setText(getItem(position).getMusicName());
        // Picasso drops an earlier request into the same reused image view, so a recycled row does
        // not end up with the previous item's picture.
        Picasso.with(context).load(getItem(position).getMusicThumbnailPath()).into(viewHolder.imageThumbnail);

        // Set on every bind, not only at inflation, so the captured position matches the item the
        // recycled row now shows.
        viewHolder.btnIteamClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               musicListListner.onIteamClickListner(position);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView imageThumbnail;
        TextView textMusicName;
        Button btnIteamClick;
    }
}

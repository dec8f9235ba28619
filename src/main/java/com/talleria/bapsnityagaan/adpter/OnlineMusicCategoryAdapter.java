/*
 * Adapts a list of AudioCategory items to rows showing the category name and a Picasso-loaded
 * thumbnail. Row 0 gets special treatment when its name equals
 * OnlineMusicCategory.CATEGORY_NIYAM_REMINDER: its image is resized to 50 dp, loaded from a local
 * drawable and animated with a swing. Static helpers convert between dp and pixels from the
 * screen's density. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.talleria.bapsnityagaan.adpter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.fragments.OnlineMusicCategory;
import com.talleria.bapsnityagaan.objects.AudioCategory;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * custom Online Audio Category List
 */
public class OnlineMusicCategoryAdapter extends BaseAdapter {

    private List<AudioCategory> audioCategoryList;
    private Context context;
    private LayoutInflater layoutInflater;


    public OnlineMusicCategoryAdapter(List<AudioCategory> audioCategoryList, Context context) {
        this.audioCategoryList = audioCategoryList;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return audioCategoryList != null ? audioCategoryList.size() : 0;
    }

    @Override
    public AudioCategory getItem(int position) {
        return audioCategoryList.get(position);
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
            viewHolder.textMusicCategory = (TextView) convertView.findViewById(R.id.textCategoryName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.textMusicCategory.setText(getItem(position).getCategoryName());

        // Both conditions must hold: the reminder category gets this treatment only at position 0.
        if (position == 0 && getItem(position).getCategoryName().equals(OnlineMusicCategory.CATEGORY_NIYAM_REMINDER)){
            // The cast expects the thumbnail's parent in the row layout to be a RelativeLayout;
            // the same params object is changed and then set back so the view lays out again.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.imageThumbnail.getLayoutParams();
            // Converted for the current screen: on a 480 dpi display, 50 dp becomes 50 × 480 / 160
            // = 150 px.
            layoutParams.width = (int)convertDpToPixel(50.0f,context); //Set width in dp
            layoutParams.height = (int)convertDpToPixel(50.0f,context);//Set Height in dp

            viewHolder.imageThumbnail.setLayoutParams(layoutParams);
            Picasso.with(context).load(R.drawable.sound128).into(viewHolder.imageThumbnail);
            // Swing lasts 400 ms after a 400 ms delay, and plays each time row 0 is bound.
            YoYo.with(Techniques.Swing).duration(400).delay(400).playOn(viewHolder.imageThumbnail);
        }


            // A thumbnail path, if present, is loaded after the drawable above, and Picasso keeps
            // only the latest request for the view, so the path's image is the one shown.
            if (getItem(position).getCategoryNameThumbnailPath() != null)
                Picasso.with(context).load(getItem(position).getCategoryNameThumbnailPath()).into(viewHolder.imageThumbnail);


        return convertView;
    }

    static class ViewHolder {
        ImageView imageThumbnail;
        TextView textMusicCategory;
    }


    /**
     * Scales by densityDpi / DENSITY_DEFAULT (160): 50 dp at 320 dpi gives 50 × 320 / 160 = 100
     * px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Divides by the same ratio as convertDpToPixel: 100 px at 320 dpi gives 100 / 2 = 50 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}

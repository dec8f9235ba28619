/*
 * Displays the gallery. onCreateView shows a loading panel and starts getGalleryData, which reads
 * one GalleryData record through ParseManager on a background thread. Back on the main thread, it
 * fills the list with one row per image URL. Picasso draws each image, and each row's button
 * passes its URL and the gallery's folder name to MainActivity.downloadImage. The galleryData
 * field is shared by the loader and the rows, and it is set before the adapter exists, so every
 * click finds it filled in.
 */
package com.talleria.bapsnityagaan.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talleria.bapsnityagaan.MainActivity;
import com.talleria.bapsnityagaan.R;
import com.talleria.bapsnityagaan.objects.GalleryData;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.parse.ParseException;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows the gallery images from the server, each with a button that saves it on storage.
 */
public class GalleryViewFragmnet extends Fragment {

    public static final String TAG = GalleryViewFragmnet.class.getSimpleName();

    private ListView listGalleryView;
    private RelativeLayout relativeLoading;

    /**
     * This stays null until the query succeeds. Only row buttons read it, and they exist only
     * after it has been set.
     */
    private GalleryData galleryData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_gallery, container, false);
        listGalleryView = (ListView) mView.findViewById(R.id.list_gallery_view);
        relativeLoading = (RelativeLayout) mView.findViewById(R.id.relativeLoading);
        // The panel is shown before the query starts and hidden in onPostExecute whatever the
        // outcome.
        relativeLoading.setVisibility(View.VISIBLE);

        getGalleryData();

        getParent().setTitle("Gallery");
        return mView;
    }

    /**
     * Loads the gallery row from the server. A null result (no row or a failed query) hides the
     * loading panel and tells the user.
     */
    void getGalleryData() {
        new AsyncTask<Void, Void, GalleryData>() {

            @Override
            protected GalleryData doInBackground(Void... params) {
                // Only ParseException is caught here. Both that exception and a missing row
                // produce null.
                try {
                    return new ParseManager().getGalleryBasicData();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GalleryData result) {
                super.onPostExecute(result);
                // If the user left before the query finished, the views and getActivity can no
                // longer be used, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                relativeLoading.setVisibility(View.GONE);
                // Requiring a non-null image list here is what lets GalleryAdapter.getCount skip
                // its own null check.
                if (result != null && result.getImages() != null) {
                    galleryData = result;
                    listGalleryView.setAdapter(new GalleryAdapter(galleryData.getImages(), getActivity()));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private MainActivity getParent() {
        return (MainActivity) getActivity();
    }

    /**
     * One row per image URL, with its download button.
     */
    private class GalleryAdapter extends BaseAdapter {

        private List<String> imageUrls;
        private Context context;
        private LayoutInflater layoutInflater;

        GalleryAdapter(List<String> imageUrls, Context context) {
            this.imageUrls = imageUrls;
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public String getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_row_gallery, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageGallery = (ImageView) convertView.findViewById(R.id.image_gallery);
                viewHolder.btnDownloadImage = (Button) convertView.findViewById(R.id.btn_download_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The URL is captured in a final local, and the listener is replaced on each bind, so
            // a recycled row downloads the image it currently shows.
            final String imageUrl = getItem(position);
            // Picasso ties the load to the ImageView, so a recycled row shows its new image rather
            // than a late result meant for its old position.
            Picasso.with(context).load(imageUrl).into(viewHolder.imageGallery);

            // Saved under <storage>/Nitya Satsang/Images/<folder name of the gallery>.
            viewHolder.btnDownloadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getParent().downloadImage(imageUrl, "Nitya Satsang", "Images", galleryData.getFolderName());
                }
            });
            return convertView;
        }
    }

    /**
     * This is declared on the fragment rather than inside GalleryAdapter. Being static, it holds
     * only the two views of a row.
     */
    static class ViewHolder {
        ImageView imageGallery;
        Button btnDownloadImage;
    }
}

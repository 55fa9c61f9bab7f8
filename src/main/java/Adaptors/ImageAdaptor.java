/*
 * Pages a list of media files in a ViewPager, one page per mediaModel. Each page inflates a layout
 * holding a zoomable image view and a gif view, and mediaType, fixed at construction, decides
 * which one is shown and which loader fills it. The page view is added to the container and
 * returned as the page key. isViewFromObject and destroyItem cast that key to RelativeLayout, so
 * the page layout's root must be one.
 */
package Adaptors;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import model.mediaModel;

import uninstall.apps.uninstall.free.R;

import utils.TouchImagesView;

public class ImageAdaptor extends PagerAdapter {

    LayoutInflater inflater;
    ArrayList<mediaModel> mediaList = new ArrayList<>();
    Context context;
    String mediaType;

    public ImageAdaptor(Context context, ArrayList<mediaModel> mediaList, String mediaType) {

        this.context = context;
        this.mediaList = mediaList;
        this.mediaType = mediaType;
    }


    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity comparison
        // matches a page to its key.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = null;
        Holder holder;
        if (itemView == null) {
            holder = new Holder();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.image_pager_item_cell, container, false);
            holder.touchImageView = itemView.findViewById(R.id.image);
            holder.gifView = itemView.findViewById(R.id.gifImage);
            itemView.setTag(holder);
        } else {
            holder = (Holder) itemView.getTag();
        }
        // Only images and gifs are handled; any other mediaType leaves both views as inflated,
        // with nothing loaded.
        if (mediaType.equalsIgnoreCase(context.getResources().getString(R.string.images))) {
            holder.touchImageView.setVisibility(View.VISIBLE);
            holder.gifView.setVisibility(View.GONE);
            // The image load goes through ImageLoadTask, whose doInBackground returns at once, so
            // the load call itself runs on the main thread in onPostExecute.
            new ImageLoadTask(holder.touchImageView, "file://" + mediaList.get(position).filePath).execute();
        } else if (mediaType.equalsIgnoreCase(context.getResources().getString(R.string.gifs))) {
            holder.gifView.setVisibility(View.VISIBLE);
            holder.touchImageView.setVisibility(View.GONE);
            AppDelegate.loadImageImmediateWithGlid(context, mediaList.get(position).filePath, holder.gifView);
        }


        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    /**
     * Removes the page view that instantiateItem added, using the key it returned.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        String path;
        ImageView imageView;


        public ImageLoadTask(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppDelegate.loadImageWithPicassoResize(context, path, 2000, 2000, imageView);

        }

        @Override
        protected Void doInBackground(Void... voids) {


            return null;
        }
    }

    public class Holder {
        TouchImagesView touchImageView;
        ImageView gifView;
    }
}

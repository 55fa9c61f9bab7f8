/*
 * Builds tutorial pages from three parallel lists: image resource ids, titles and descriptions,
 * all indexed by page. The page count comes from images alone, so titles and descriptions need at
 * least as many entries. Each page's inflated root view doubles as its key object: instantiateItem
 * returns it, isViewFromObject compares it and destroyItem removes it.
 */
package Adaptors;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uninstall.apps.uninstall.free.R;

public class TutorialAdaptor extends PagerAdapter {
    ArrayList<Integer> images;
    Context context;
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> descriptions = new ArrayList<>();
    LayoutInflater inflater;

    public TutorialAdaptor(Context context, ArrayList<Integer> images, ArrayList<String> titles,ArrayList<String> descriptions){
        this.context = context;
        this.images = images;
        this.titles = titles;
        this.descriptions = descriptions;
    }

    @Override
    public int getCount() {
        // Only the image list sets the count, so a shorter titles or descriptions list would fail
        // in instantiateItem.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The comparison is by identity because instantiateItem returns the page view itself as
        // the key; the cast needs the layout root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again for every page and kept in the field.
        inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.tutorial_item_cell, container, false);
        ImageView imageView = itemView.findViewById(R.id.image);
        TextView titleTxt = itemView.findViewById(R.id.titleTxt);
        TextView descTxt = itemView.findViewById(R.id.descTxt);

        // All three lists are read at the same index, which keeps image, title and description
        // aligned on a page.
        imageView.setImageResource(images.get(position));
        titleTxt.setText(titles.get(position));
        descTxt.setText(descriptions.get(position));

        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    /**
     * The key object is the page view returned by instantiateItem, so removing it detaches exactly
     * that page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}

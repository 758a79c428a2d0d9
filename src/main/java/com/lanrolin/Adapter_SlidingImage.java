/*
 * Each page is a new ImageView showing the drawable resource id at that position, cropped to fill.
 * instantiateItem adds it to the pager and returns it as the page key, and destroyItem removes it.
 * isViewFromObject matches by identity, which works because the key and the view are the same
 * object.
 */
package com.lanrolin;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pager adapter showing one drawable per page.
 */
public class Adapter_SlidingImage extends PagerAdapter {
    private ArrayList<Integer> images;
    private Context context;

    public Adapter_SlidingImage(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

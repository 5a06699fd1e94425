package com.ixvira.ec.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.utils.LocalImageHelper;

import java.util.List;

/**
 * Pager of full-size images. Each page of LocalViewPagerAdapter is a zoomable MatrixImageView,
 * and a single tap on any page goes to the listener set here.
 */
public class AlbumViewPager extends ViewPager {

    private MatrixImageView.OnSingleTapListener onSingleTapListener;

    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    /**
     * Forwards a page's single tap to the listener set at the time of the tap.
     */
    private final MatrixImageView.OnSingleTapListener tapForwarder = new MatrixImageView.OnSingleTapListener() {
        @Override
        public void onSingleTap() {
            if (onSingleTapListener != null) {
                onSingleTapListener.onSingleTap();
            }
        }
    };

    /**
     * One page per local image, showing its original.
     */
    public class LocalViewPagerAdapter extends PagerAdapter {

        private List<LocalImageHelper.LocalFile> paths;

        /**
         * The only caller passes false and nothing in the tree tells what it selects, so it is
         * kept but not read.
         */
        private boolean flag;

        public LocalViewPagerAdapter(List<LocalImageHelper.LocalFile> paths, boolean flag) {
            this.paths = paths;
            this.flag = flag;
        }

        @Override
        public int getCount() {
            return paths == null ? 0 : paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MatrixImageView imageView = new MatrixImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnSingleTapListener(tapForwarder);
            ImageHelper.setImg(imageView, paths.get(position).getOriginalUri());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

/*
 * Shows a question's images as a grid and, on a tap, as a full-size swipeable pager opened at that
 * image; another grid tap closes it. init wires up the grid, and showViewPager and hideViewPager
 * toggle the pager with a short animation. The public showBig flag tells outside code, such as
 * back handling, whether the pager is open.
 */
package com.ixvira.ec.qa;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.widget.AlbumViewPager;
import com.ixvira.ec.widget.MatrixImageView;
import com.ixvira.mb.commons.utils.CollectionsUtils;

import java.util.List;

public class QuestionImageHelper {

    private List<String> images;

    private Activity mActivity;

    private AlbumViewPager albumViewPager;

    private GridView imageLayout;

    /**
     * Stays false when init returned early, so a caller that checks it first does not reach the
     * unset pager.
     */
    public boolean showBig;

    public QuestionImageHelper(Activity activity, List<String> images) {
        this.mActivity = activity;
        this.images = images;
    }

    /**
     * Returns early on an empty image list, leaving the grid and pager unset. The offscreen limit
     * keeps up to three pages on each side of the current one alive.
     */
    public void init() {
        if (CollectionsUtils.isEmpty(images)){
            return;
        }
        albumViewPager = (AlbumViewPager) mActivity.findViewById(R.id.albumviewpager);

        albumViewPager.setOffscreenPageLimit(3);

        imageLayout = (GridView) mActivity.findViewById(R.id.image_layout);

        imageLayout.setVisibility(View.VISIBLE);

        imageLayout.setAdapter(new QuestionImageAdapter());

        imageLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showBig) {
                    hideViewPager();
                } else {
                    showViewPager(position);
                }
            }
        });
    }

    /**
     * Sets a new adapter on each opening, then jumps to the tapped index; for example, the third
     * cell opens at images.get(2).
     */
    private void showViewPager(int clickedPos) {
        showBig = true;
        albumViewPager.setVisibility(View.VISIBLE);
        albumViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            // The inflated page is both added to the container and returned as the key, so
            // isViewFromObject can compare by identity and destroyItem can cast the key back to a
            // View. This local imageLayout is the page, not the grid.
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View imageLayout = View.inflate(mActivity, R.layout.image_item_album_pager, null);
                container.addView(imageLayout);

                assert imageLayout != null;
                final MatrixImageView imageView = (MatrixImageView) imageLayout.findViewById(R.id.image);
                ImageHelper.setImg(imageView, images.get(position));
                return imageLayout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        albumViewPager.setCurrentItem(clickedPos);

        // Animation
        AnimationSet animationSet = new AnimationSet(true);
        // The pivot is given in pixels from the pager's current size, for example (540, 960) on a
        // 1080 by 1920 pager. AnimationSet(true) shares one interpolator between the scale and the
        // fade.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                albumViewPager.getWidth() / 2,
                albumViewPager.getHeight() / 2);
        scaleAnimation.setDuration(300);
        animationSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(200);
        animationSet.addAnimation(alphaAnimation);

        albumViewPager.startAnimation(animationSet);
    }

    public void hideViewPager() {
        showBig = false;
        albumViewPager.setVisibility(View.GONE);
        // Animation
        AnimationSet animationSet = new AnimationSet(true);

        // Reverses the opening effect, shrinking to 90% while fading out, with both parts over 200
        // ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                albumViewPager.getWidth() / 2,
                albumViewPager.getHeight() / 2);
        scaleAnimation.setDuration(200);
        animationSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        animationSet.addAnimation(alphaAnimation);

        albumViewPager.startAnimation(animationSet);

    }

    class QuestionImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public String getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list holds plain strings with no ids of
            // their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid offers one and only rebinds its image.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.image_item, null);
            }
            SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.imageView);
            ImageHelper.setImg(imageView, getItem(position));
            return convertView;
        }

    }
}

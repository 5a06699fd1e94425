/*
 * Shows one local image folder as a three-column grid with check boxes and lets the user page
 * through full-size images, selecting at most MAX_PIC in all. The selection is checkedItems, taken
 * from the helper and read and written by the grid boxes, the pager's box and onCheckedChanged.
 * The count shown adds helper.getCurrentSize() to it. The folder's images load on a background
 * thread before the grid is filled. Finishing with a selection sets the helper's result flag and
 * RESULT_OK, while finish with the pager open only returns to the grid.
 */
package com.ixvira.ec.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.utils.LocalImageHelper;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.widget.ToastUtils;
import com.ixvira.mb.commons.widget.recycler.RecyclerHolder;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LocalAlbumDetailActivity extends BaseActivity implements
        MatrixImageView.OnSingleTapListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String LOCAL_FOLDER_NAME = "local_folder_name";
    /**
     * Caps checkedItems plus helper.getCurrentSize(); with 1 already counted by the helper, only 2
     * more can be checked here.
     */
    final int MAX_PIC = 3;
    View pagerContainer;
    TextView mCountView;
    AlbumViewPager viewpager;

    View headerBar;
    RecyclerView gridView;
    TextView finishCount, finishText;

    List<LocalImageHelper.LocalFile> currentFolder = null;
    String folder;
    LocalImageHelper helper = LocalImageHelper.getInstance();

    List<LocalImageHelper.LocalFile> checkedItems;

    CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_local_album_detail);
        showBackInTitle();
        // If the helper is not initialised, the activity closes before any view is bound.
        if (!helper.isInited()) {
            finish();
        } else {
            initViews();
            initHelper();
        }
    }

    private void initViews() {
        finishCount = (TextView) findViewById(R.id.album_finish_1);
        finishText = (TextView) findViewById(R.id.album_finish_2);
        gridView = (RecyclerView) findViewById(R.id.gridview);
        gridView.setLayoutManager(new GridLayoutManager(this, 3));
        viewpager = (AlbumViewPager) findViewById(R.id.albumviewpager);
        pagerContainer = findViewById(R.id.pagerview);
        mCountView = (TextView) findViewById(R.id.header_bar_photo_count);

        viewpager.setOnPageChangeListener(pageChangeListener);
        viewpager.setOnSingleTapListener(this);

        headerBar = findViewById(R.id.album_item_header_bar);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(this);
        findViewById(R.id.album_finish).setOnClickListener(this);
        // The starting intent must carry extras, since the folder name read here drives both the
        // title and helper.getFolder.
        folder = getIntent().getExtras().getString(LOCAL_FOLDER_NAME);
    }

    private void initHelper() {
        // initImage runs on a new thread, and the grid is filled on the main thread afterwards.
        // onNext reaches the main thread through its queue, so it runs after this method has set
        // checkedItems below.
        Observable.just(helper)
                .subscribeOn(Schedulers.newThread())
                .doOnNext(new Action1<LocalImageHelper>() {
                    @Override
                    public void call(LocalImageHelper localImageHelper) {
                        helper.initImage();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<LocalImageHelper>() {
                    @Override
                    public void onNext(LocalImageHelper localImageHelper) {
                        List<LocalImageHelper.LocalFile> files = helper.getFolder(folder);
                        currentFolder = files;
                        MyAdapter adapter = new MyAdapter(files);
                        actionBar.setTitle(folder);
                        gridView.setAdapter(adapter);
                        changeChooseNum(checkedItems.size() + helper.getCurrentSize());
                    }
                });
        checkedItems = helper.getCheckedItems();
        // Cleared on each open so that the flag is true only after album_finish succeeds in this
        // screen.
        helper.setResultOk(false);

    }

    /**
     * Example: with 2 checked here and 1 held by the helper, the badge shows 3; at 0 it is hidden
     * and the finish text is greyed.
     */
    private void changeChooseNum(int picCount) {
        if (picCount > 0) {
            finishCount.setVisibility(View.VISIBLE);
            finishCount.setText(String.valueOf(picCount));
            finishText.setTextColor(mContext.getResources().getColor(R.color.gray_c7c7c7));
        } else {
            finishCount.setVisibility(View.GONE);
            finishText.setTextColor(mContext.getResources().getColor(R.color.gray_bbbbbb));
        }
    }

    private void showViewPager(int index) {
        pagerContainer.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        // The pager adapter is made once, from currentFolder, on the first open; later opens only
        // move to the page.
        if (viewpager.getAdapter() == null) {
            viewpager.setAdapter(viewpager.new LocalViewPagerAdapter(currentFolder, false));
        }
        viewpager.setCurrentItem(index);
        mCountView.setText((index + 1) + "/" + currentFolder.size());

        // Opening at the page already shown (page 0 at first) fires no page change, and the grid
        // may have changed the selection since; bind the check box here as well.
        checkBox.setTag(currentFolder.get(index));
        checkBox.setChecked(checkedItems.contains(currentFolder.get(index)));
        AnimationSet set = new AnimationSet(true);
        // Grows from 90% to full size around the container's centre while fading in.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                pagerContainer.getWidth() / 2, pagerContainer.getHeight() / 2);
        scaleAnimation.setDuration(300);
        set.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(200);
        set.addAnimation(alphaAnimation);

        pagerContainer.startAnimation(set);
    }

    private void hideViewPager() {
        pagerContainer.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        findViewById(R.id.album_title_bar).setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                pagerContainer.getWidth() / 2, pagerContainer.getHeight() / 2);
        scaleAnimation.setDuration(200);
        set.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(200);
        set.addAnimation(alphaAnimation);

        pagerContainer.startAnimation(set);
        // Makes the grid rebind its check boxes to selection changes made in the pager.
        gridView.getAdapter().notifyDataSetChanged();
    }

    //--------------------------------viewpager--------------------------
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (viewpager.getAdapter() != null) {
                String text = (position + 1) + "/" + viewpager.getAdapter().getCount();
                mCountView.setText(text);
                // The shared check box is retagged with the shown file, so onCheckedChanged acts
                // on that file.
                checkBox.setTag(currentFolder.get(position));
                checkBox.setChecked(checkedItems.contains(currentFolder.get(position)));
            } else {
                mCountView.setText("0/0");
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    /**
     * Cleared only when album_finish succeeds, so finish() then closes the activity even with the
     * pager open instead of going back to the grid.
     */
    boolean isClose = true;

    @Override
    public void onSingleTap() {
        // Toggles the header bar with a 300 ms fade, hiding it when it is shown and showing it
        // when it is hidden.
        if (headerBar.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(300);
            headerBar.startAnimation(animation);
            headerBar.setVisibility(View.GONE);
        } else {
            headerBar.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            headerBar.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_finish:
                // At least one image is needed, counting both this screen's checks and the
                // helper's current size.
                if(checkedItems.size() <= 0 && helper.getCurrentSize() <= 0){
                    ToastUtils.showShort(mContext,"至少要选一张图片");
                } else {
                    helper.setResultOk(true);
                    setResult(Activity.RESULT_OK);
                    isClose = false;
                    finish();
                }

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            if (checkedItems.contains(buttonView.getTag())) {
                checkedItems.remove(buttonView.getTag());
            }
        } else {
            if (!checkedItems.contains(buttonView.getTag())) {
                if ((checkedItems.size() + helper.getCurrentSize()) >= MAX_PIC) {
                    Toast.makeText(this, "最多选择" + MAX_PIC + "张图片", Toast.LENGTH_SHORT)
                            .show();
                    buttonView.setChecked(false);
                    return;
                }
                checkedItems.add((LocalImageHelper.LocalFile) buttonView.getTag());
            }
        }
        changeChooseNum(checkedItems.size() + helper.getCurrentSize());
    }

    @Override
    public void finish() {
        // pagerContainer is null when onCreate closes before binding the views.
        if (pagerContainer != null && pagerContainer.getVisibility() == View.VISIBLE && isClose) {
            hideViewPager();
        } else {
            super.finish();
        }
    }

    private class ViewHolder extends RecyclerHolder<LocalImageHelper.LocalFile> {

        SimpleDraweeView imageView;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void injectViews() {
            imageView = (SimpleDraweeView) findViewById(R.id.imageView);
            checkBox = (CheckBox) findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(LocalAlbumDetailActivity.this);
        }

        @Override
        public void setData(LocalImageHelper.LocalFile localFile) {
            ImageHelper.setImg(imageView, localFile.getLocalFilePath(LocalAlbumDetailActivity.this,localFile.getOriginalUri()));
            // The tag is set first so that the listener fired by setChecked sees this file rather
            // than the recycled box's previous one. The new state matches checkedItems, so the
            // contains checks there leave the list unchanged.
            checkBox.setTag(localFile);
            checkBox.setChecked(checkedItems.contains(localFile));
            checkBox.setOnCheckedChangeListener(LocalAlbumDetailActivity.this);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and indexes currentFolder, which is this
                    // adapter's list.
                    showViewPager(getAdapterPosition());
                }
            });
            // With 3 columns, (position + 1) % 3 is 1 for the first column, 2 for the middle and 0
            // for the last. Position 4 gives 2, the middle, which gets 4 dp on both sides; the
            // first column gets a right margin only and the last a left margin only.
            int pos = (getAdapterPosition() + 1) % 3;
            Log.e("POS", pos + "");
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // A recycled view keeps its last column's margins, so both start again from 0.
            params.leftMargin = params.rightMargin = 0;
            if (pos == 1) {
                params.rightMargin = FFViewUtils.dp2px(mResources, 4);
            } else if (pos == 2) {
                params.rightMargin = FFViewUtils.dp2px(mResources, 4);
                params.leftMargin = FFViewUtils.dp2px(mResources, 4);
            } else {
                params.leftMargin = FFViewUtils.dp2px(mResources, 4);
            }

            itemView.setLayoutParams(params);
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<ViewHolder> {

        List<LocalImageHelper.LocalFile> paths;

        public MyAdapter(List<LocalImageHelper.LocalFile> paths) {
            this.paths = paths;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = mLayoutInflater.inflate(R.layout.image_simple_list_item, parent, false);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setData(paths.get(position));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }


}

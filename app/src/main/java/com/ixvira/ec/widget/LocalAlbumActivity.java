package com.ixvira.ec.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvira.ec.R;
import com.ixvira.ec.utils.LocalImageHelper;
import com.ixvira.mb.commons.http.ErrorObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 相册: the device's image folders; a folder opens its pictures, and choosing there closes both.
 */
public class LocalAlbumActivity extends BaseActivity {
    private static final int REQ_FOLDER = 4099;

    private final List<String> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album_activity);
        showBackInTitle();
        final ListView listView = (ListView) findViewById(R.id.album_folder_list);
        listView.setEmptyView(findViewById(R.id.album_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LocalAlbumActivity.this, LocalAlbumDetailActivity.class);
                intent.putExtra(LocalAlbumDetailActivity.LOCAL_FOLDER_NAME, folders.get(position));
                startActivityForResult(intent, REQ_FOLDER);
            }
        });
        final LocalImageHelper helper = LocalImageHelper.getInstance();
        Observable.just(helper)
                .subscribeOn(Schedulers.newThread())
                .doOnNext(new Action1<LocalImageHelper>() {
                    @Override
                    public void call(LocalImageHelper localImageHelper) {
                        if (!localImageHelper.isInited()) localImageHelper.initImage();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<LocalImageHelper>() {
                    @Override
                    public void onNext(LocalImageHelper localImageHelper) {
                        List<String> rows = new ArrayList<>();
                        for (Map.Entry<String, List<LocalImageHelper.LocalFile>> folder
                                : localImageHelper.getFolderMap().entrySet()) {
                            folders.add(folder.getKey());
                            rows.add(getString(R.string.album_folder_row, folder.getKey(), folder.getValue().size()));
                        }
                        listView.setAdapter(new ArrayAdapter<>(LocalAlbumActivity.this,
                                android.R.layout.simple_list_item_1, rows));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_FOLDER && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}

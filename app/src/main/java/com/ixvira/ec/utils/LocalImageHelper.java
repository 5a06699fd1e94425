package com.ixvira.ec.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixvira.ec.ECApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册：按文件夹（bucket）分组的系统图片，以及提问时选中的图片。
 * 选中列表里放的就是分组里的 LocalFile 实例，所以 contains/remove 按实例判断。
 */
public class LocalImageHelper {

    private static final LocalImageHelper instance = new LocalImageHelper();

    /**
     * 文件夹名 -> 该文件夹的图片，按扫描顺序（新的在前）
     */
    private final Map<String, List<LocalFile>> folderMap = new LinkedHashMap<>();
    /**
     * 当前选中的图片，相册页面和提问页面共用
     */
    private final List<LocalFile> checkedItems = new ArrayList<>();
    private volatile boolean inited;
    private boolean resultOk;

    private LocalImageHelper() {
    }

    public static LocalImageHelper getInstance() {
        return instance;
    }

    /**
     * 是否已扫描过系统图片
     */
    public boolean isInited() {
        return inited;
    }

    /**
     * 扫描系统图片库并按文件夹分组，耗时，须在子线程调用。已扫描过时直接返回，
     * 保证选中列表里的实例仍在分组中；clear() 之后会重新扫描
     */
    public synchronized void initImage() {
        if (inited) {
            return;
        }
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = ECApplication.instance.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media._ID + " DESC");
        if (cursor != null) {
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int folderIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                if (path == null) {
                    continue;
                }
                String folder = cursor.getString(folderIndex);
                List<LocalFile> files = folderMap.get(folder);
                if (files == null) {
                    files = new ArrayList<>();
                    folderMap.put(folder, files);
                }
                files.add(new LocalFile(path));
            }
            cursor.close();
        }
        inited = true;
    }

    /**
     * 某个文件夹的图片，与 getFolderMap() 中的列表是同一个
     */
    public synchronized List<LocalFile> getFolder(String folder) {
        return folderMap.get(folder);
    }

    /**
     * 文件夹名 -> 该文件夹的图片
     */
    public synchronized Map<String, List<LocalFile>> getFolderMap() {
        return folderMap;
    }

    /**
     * 选中的图片列表（可修改，共用同一个实例）
     */
    public List<LocalFile> getCheckedItems() {
        return checkedItems;
    }

    /**
     * 选中列表之外已有的图片数。提问页面把所有已选图片都放在选中列表里，所以为 0
     */
    public int getCurrentSize() {
        return 0;
    }

    public void setResultOk(boolean resultOk) {
        this.resultOk = resultOk;
    }

    /**
     * 清空选中的图片和扫描结果，下次打开相册时重新扫描
     */
    public synchronized void clear() {
        checkedItems.clear();
        folderMap.clear();
        inited = false;
        resultOk = false;
    }

    /**
     * 一张本地图片；上传成功后 remoteUrl 为服务器地址
     */
    public static class LocalFile implements Serializable {

        /**
         * 原图的 file:// Uri
         */
        private String originalUri;
        /**
         * 缩略图的 Uri；扫描不读系统缩略图，与原图相同，由控件按尺寸缩放
         */
        private String thumbnailUri;
        public String remoteUrl;

        LocalFile(String path) {
            originalUri = Uri.fromFile(new File(path)).toString();
            thumbnailUri = originalUri;
        }

        public String getOriginalUri() {
            return originalUri;
        }

        public String getThumbnailUri() {
            return thumbnailUri;
        }

        /**
         * 原图的文件路径
         */
        public String getLocalFilePath(Context context) {
            return getLocalFilePath(context, originalUri);
        }

        /**
         * uri（file 或 content）对应的文件路径
         */
        public String getLocalFilePath(Context context, String uri) {
            return ImageHelper.getImageAbsolutePath(context, Uri.parse(uri));
        }
    }
}

/*
 * Collects image helpers used around the app: loading into Fresco views, turning server references
 * into URLs, resolving picked-image URIs to file paths, shrinking pictures before upload, and
 * fetching or encoding bitmaps. setImg and toUri share one rule, that a string without a scheme is
 * a local file. dealImageForSize samples down while decoding and then lowers the JPEG quality step
 * by step, encoding through toBytes. The methods keep no state and each stands alone.
 */
package com.ixvira.ec.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 图片处理类
 */
public class ImageHelper {

    /**
     * 服务器图片引用的前缀，如 "ifts:/yyjd/a.jpg"
     */
    private static final String PIC_SCHEME = "ifts:";
    /**
     * 图片引用在服务器上的路径：END_POINT + "ifts/" + 引用路径
     */
    private static final String PIC_PATH = "ifts/";
    /**
     * 上传前压缩：长边不超过的像素数
     */
    private static final int MAX_SIDE = 1280;
    /**
     * 上传前压缩：文件不超过的字节数
     */
    private static final int MAX_BYTES = 200 * 1024;
    /**
     * Applied separately to connecting and to reading, 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 加载网络图片或本地文件（没有 scheme 的路径按文件处理）；url 为空时显示占位图
     */
    public static void setImg(SimpleDraweeView view, String url) {
        view.setImageURI(toUri(url));
    }

    /**
     * 同上，并设置占位图和加载监听（可为 null）
     */
    public static void setImg(SimpleDraweeView view, String url, int placeholderResId,
                              ControllerListener<? super ImageInfo> listener) {
        // Set on the hierarchy before the new controller so it shows while the uri loads.
        view.getHierarchy().setPlaceholderImage(placeholderResId);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(toUri(url))
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    private static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(url));
        }
        return uri;
    }

    /**
     * "ifts:/yyjd/a.jpg" 转为 "http://{HOST}/hades/ifts/yyjd/a.jpg"
     */
    public static String calPicUrl(String picUrl) {
        String path = picUrl.substring(PIC_SCHEME.length());
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return RetrofitHelper.END_POINT + PIC_PATH + path;
    }

    /**
     * 取 file、content 及 KitKat 文档 Uri 对应的文件路径，取不到时返回 null
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        // Document URIs from the system picker exist from KitKat on; other URIs fall through to
        // the scheme checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // A docId such as primary:DCIM/a.jpg splits into a volume and a relative path;
                // volumes other than primary return null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + File.separator + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // raw: ids already hold a file path after the prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                // Otherwise the docId is a numeric download id, appended to the public downloads
                // URI.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                // A docId such as image:42 is looked up by _ID 42; other media types return null.
                if ("image".equals(split[0])) {
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content URI is queried directly for its DATA column.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null; the finally closes the cursor on every path.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 把 src 压成长边不超过 1280、大小尽量不超过 200K 的 JPEG写到 target；
     * src 不能解码或写入失败时返回 false
     */
    public static boolean dealImageForSize(String src, String target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sampleSize = 1;
        // Doubles the sample size until the long side fits: 4000 by 3000 tries 4000, then 2000,
        // then 1000, ending at 4. If the bounds decode fails, both sizes are -1, the loop does not
        // run and the full decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        int quality = 90;
        byte[] bytes = toBytes(bitmap, quality, Bitmap.CompressFormat.JPEG);
        // Quality steps 90, 80 and so on down to 30, at most six re-encodings; a result still
        // above 200K at quality 30 is written anyway.
        while (bytes.length > MAX_BYTES && quality > 30) {
            quality -= 10;
            bytes = toBytes(bitmap, quality, Bitmap.CompressFormat.JPEG);
        }
        // Freed once the bytes exist, since only the byte array is written below.
        bitmap.recycle();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream whether or not the write succeeded.
            StreamUtils.close(out);
        }
    }

    /**
     * 同步下载并解码网络图片，须在子线程调用；失败时返回 null
     */
    public static Bitmap getNetworkBitmap(String url, Context context) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            // An https URL also yields an HttpURLConnection, so the cast covers both schemes.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            in = connection.getInputStream();
            // Data the decoder cannot read gives null, the same as a network failure.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 回收图片，null 或已回收的跳过
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 按图片地址的扩展名取压缩格式：.png 为 PNG，其余为 JPEG
     */
    public static Bitmap.CompressFormat getCompressFormat(String url) {
        // Locale.US keeps the case mapping independent of the device language, and the query
        // string is cut so a.PNG?w=100 still counts as PNG.
        String path = url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    /**
     * The whole encoded image is held in memory; dealImageForSize calls this once for each quality
     * step.
     */
    public static byte[] toBytes(Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }
}

/*
 * Uploads one local file as a multipart form post and reports the outcome on the main thread.
 * upload shows the dialog, then emits the UploadData once through RxJava. UploadAction runs the
 * blocking HTTP call on an io thread and leaves its result in the call, response and error fields.
 * The main-thread observer reads those fields and hands them to an UploadCallBack, which dismisses
 * the dialog, toasts on failure and calls onSuccess or onFailed. Those three fields belong to the
 * helper instance, so each upload overwrites the previous result.
 */
package com.ixvira.ec.user;

import com.google.gson.reflect.TypeToken;
import com.ixvira.ec.ECApplication;
import com.ixvira.ec.user.model.UploadData;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.JSONUtils;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Uploads one local file as a multipart form post and reports the outcome on the main thread.
 * Subclasses decide what a successful result does, and may act on a failed one.
 */
public abstract class UploadHelper {

    /**
     * Fixed upload address, built from the shared Retrofit end point.
     */
    public static final String URL = RetrofitHelper.END_POINT + "upload/file";

    private ECApplication mContext;

    private PreloadDialog preloadDialog;

    private Call call;

    /**
     * Set only when execute throws; read in onNext when response is null.
     */
    private IOException error;

    /**
     * Written on the io thread by UploadAction and read on the main thread in onNext; null means
     * the request threw.
     */
    private Response response;

    public UploadHelper(ECApplication mContext, PreloadDialog preloadDialog) {
        this.mContext = mContext;
        this.preloadDialog = preloadDialog;
    }

    public void upload(final UploadData uploadData) {
        preloadDialog.show();
        // subscribeOn moves doOnNext, and so the blocking upload, onto an io thread; observeOn
        // brings onNext and onError back to the main thread.
        Observable.just(uploadData).subscribeOn(Schedulers.io()).doOnNext(new UploadAction())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorObserver<UploadData>() {

            // One callback per upload, bound to this UploadData so failure toasts can name its
            // desc.
            Callback callback = new UploadCallBack(uploadData);

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Wrapping the Throwable lets errors from the stream share the IOException failure
                // path, which also dismisses the dialog.
                callback.onFailure(call, new IOException(e));
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onNext(UploadData uploaded) {
                if (response == null) {
                    callback.onFailure(call, error);
                } else {
                    try {
                        // Reading the body can throw, so that case is also sent to onFailure.
                        callback.onResponse(call, response);
                    } catch (IOException e) {
                        callback.onFailure(call, e);
                    }
                }
            }
        });
    }

    class UploadAction implements Action1<UploadData> {

        @Override
        public void call(UploadData uploadData) {
            // Takes the text after the last slash, e.g. "/sdcard/a/b.jpg" gives "b.jpg"; with no
            // slash, lastIndexOf is -1 and the whole path is used.
            String filename = uploadData.picUrl.substring(uploadData.picUrl.lastIndexOf("/") + 1);
            // Two parts: a "fileFolder" field holding kind, and a "file" part with the file's
            // bytes, always typed image/jpg.
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("fileFolder",uploadData.kind)
                    .addPart(Headers.of("Content-Disposition",
                            "form-data; name=\"file\";" + "filename=\"" + filename + "\""),
                    RequestBody.create(MediaType.parse("image/jpg"), new File(uploadData.picUrl)))
                    .build();

            Request.Builder reqBuilder = new Request.Builder();
            // Session and app headers are added before the URL and body are set.
            RetrofitHelper.fillHeader(reqBuilder, mContext.userMeta, mContext.appMeta);
            reqBuilder.url(URL).post(requestBody);
            call = RetrofitHelper.instance().httpClient.newCall(reqBuilder.build());
            try {
                // Synchronous execute is allowed here because this runs on the io scheduler.
                response = call.execute();
            } catch (IOException e) {
                error = e;
                response = null;
            }
        }
    }

    public class UploadCallBack implements Callback {

        private UploadData uploadData;

        public UploadCallBack(UploadData uploadData) {
            this.uploadData = uploadData;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            ToastUtils
                    .showShort(mContext, String.format("上传%s失败", uploadData.desc));
            preloadDialog.dismiss();
            onFailed();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            preloadDialog.dismiss();

            // The body string is read once and parsed as an FFResponse whose payload is a string.
            FFResponse<String> result = JSONUtils.toObject(response.body().string(),
                    new TypeToken<FFResponse<String>>() {
                    }.getType());

            // A null parse result is treated like a failed upload, with the generic toast.
            if (result == null) {
                ToastUtils.showShort(mContext,
                        String.format("上传%s失败", uploadData.desc));
                onFailed();
            } else if ("success".equals(result.status)) {
                onSuccess(result);
            } else {
                // Server-reported failure: the toast adds the server's error text after the
                // description.
                ToastUtils.showShort(mContext,
                        String.format("上传%s失败，%s", uploadData.desc, result.error));
                onFailed();
            }
        }
    }

    /**
     * Called on the main thread, after the dialog is dismissed, only when status is "success".
     */
    protected abstract void onSuccess(FFResponse<String> result);

    /**
     * Called on the main thread after the failure toast, when the upload did not succeed.
     */
    protected void onFailed() {
    }
}

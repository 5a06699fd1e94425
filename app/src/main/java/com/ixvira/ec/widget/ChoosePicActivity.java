/*
 * Bottom sheet that lets the user take a photo or pick one from the gallery, optionally crop it,
 * and upload the result. A click starts the camera or the picker; onActivityResult then sends the
 * picture either to the system crop activity or to upload. A finished crop returns as
 * CUT_REQUEST_CODE and is uploaded from targetPath. upload(String) passes the picture and a new
 * target path to GetFileUtils.dealImage and sends the target with UploadHelper; on success the
 * activity returns the remote URL and the local path, then finishes.
 */
package com.ixvira.ec.widget;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvira.ec.R;
import com.ixvira.ec.user.UploadHelper;
import com.ixvira.ec.user.model.UploadData;
import com.ixvira.ec.utils.GetFileUtils;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.utils.StreamUtils;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChoosePicActivity extends BaseActivityWithoutToolbar implements View.OnClickListener {
	private static final int PHOTO_REQUEST_CODE = 1;
	private static final int CAMERA_REQUEST_CODE = 2;
	public static final int CUT_REQUEST_CODE = 3;
	private PreloadDialog preloadDialog;
	/**
	 * Both the camera photo and the crop output are written into this directory as temp.jpg.
	 */
	private String targetDir;
	public static final String KEY_REMOTE_DIR = "key_remote_dir";
	public static final String KEY_LOCAL_PATH = "key_local_path";
	public static final String KEY_NEED_CUT = "key_need_cut";
	public static final String KEY_CUT_SIZE = "key_cut_size";
	public static final String KEY_RESULT_URL = "result_url";
	private static final String DEFAULT_KIND = "avatar";
	private String defaultPath;
	private String uploadType;
	/**
	 * The crop defaults to a square ratio and a 100 by 100 output unless the caller passes
	 * KEY_CUT_SIZE.
	 */
	private int aspectX = 1;
	private int aspectY = 1;
	private int outX = 100;
	private int outY = 100;
	boolean isCut = false;
	String targetPath;
	private Uri cutTargetUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.choose_upload_type);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		targetDir = mContext.getTmpPath();
		// The array is read as aspectX, aspectY, outputX, outputY, so it needs at least four
		// entries; for example {16, 9, 640, 360} crops to 16:9 and outputs 640 by 360.
		int[] cutSize = getIntent().getIntArrayExtra(KEY_CUT_SIZE);
		if (cutSize != null) {
			aspectX = cutSize[0];
			aspectY = cutSize[1];
			outX = cutSize[2];
			outY = cutSize[3];
		}
		isCut = getIntent().getBooleanExtra(KEY_NEED_CUT, false);
		// This needs the starting intent to carry extras; uploadType falls back to avatar when
		// KEY_REMOTE_DIR is absent.
		uploadType = mExtras.getString(KEY_REMOTE_DIR, DEFAULT_KIND);
		preloadDialog = new PreloadDialog(this, false, "正在上传图片...");
		// The camera writes its photo here, and the stream copy in upload(Uri) reuses the same
		// file.
		defaultPath = targetDir + File.separator + "temp.jpg";
		findViewById(R.id.cancle).setOnClickListener(this);
		findViewById(R.id.from_cam).setOnClickListener(this);
		findViewById(R.id.from_photo).setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// 相册取图
			case R.id.from_photo: {
				// The action given here is replaced by ACTION_GET_CONTENT two lines below, so the
				// request is a get-content for any image type.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");//相片类型
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PHOTO_REQUEST_CODE);
			}
			break;
			case R.id.from_cam: {// 拍照取图
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera saves the full picture to defaultPath, which is the
				// file the camera branch of onActivityResult reads.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(defaultPath))); // 指定存放拍摄照片的位置
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
			}
			break;
			case R.id.cancle:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as the user backing out of the picker, camera or crop, is ignored
		// and this sheet stays open.
		if (resultCode == RESULT_OK) {// 确定按钮
			switch (requestCode) {
				case PHOTO_REQUEST_CODE:// 相册取图
					Uri uri = data.getData();
					if (isCut) {
						goCutImg(uri);
					} else {
						upload(uri);
					}
					break;
				// The crop activity wrote its output to the targetPath set in goCutImg.
				case CUT_REQUEST_CODE:
					upload(targetPath);
					break;
				case CAMERA_REQUEST_CODE:
					if (isCut) {
						Uri tmpUri = Uri.fromFile(new File(defaultPath));
						goCutImg(tmpUri);
					} else {
						upload(defaultPath);
					}
					break;

			}
		}
	}

	private void goCutImg(Uri uri) {
		// This is the same file as defaultPath, so cropping a camera shot overwrites its own
		// source file.
		targetPath = targetDir + File.separator + "temp.jpg";
		cutTargetUri = Uri.fromFile(new File(targetPath));
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Document URIs from the KitKat picker are turned into a file path with a file: scheme
		// before they go to the crop activity.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, uri)) {
			String path = ImageHelper.getImageAbsolutePath(this, uri);
			if (!path.startsWith("file:")) {
				path = "file://" + path;
			}
			intent.setDataAndType(Uri.parse(path), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("scale", true);
		// The cropped image is written to cutTargetUri instead of coming back in the result data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutTargetUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CUT_REQUEST_CODE);
	}


	public void upload(String path) {
		// The target gets a new name from getUUID32, and targetPath is overwritten here, so
		// KEY_LOCAL_PATH later reports this new file rather than the source.
		targetPath = targetDir + File.separator + GetFileUtils.getUUID32() + ".jpg";
		GetFileUtils.dealImage(path, targetPath);
		UploadData uploadData = new UploadData();
		uploadData.picUrl = targetPath;
		uploadData.kind = uploadType;
		uploadData.desc = "图片";
		// preloadDialog is handed to UploadHelper, and only onSuccess is overridden here.
		new UploadHelper(mContext, preloadDialog) {
			@Override
			protected void onSuccess(FFResponse<String> response) {
				ToastUtils.showShort(ChoosePicActivity.this.mContext, "上传图片成功");
				Intent data = new Intent();
				// The caller reads the remote address under KEY_RESULT_URL and the local file
				// under KEY_LOCAL_PATH.
				data.putExtra(KEY_RESULT_URL, response.data);
				data.putExtra(KEY_LOCAL_PATH, ChoosePicActivity.this.targetPath);
				ChoosePicActivity.this.setResult(Activity.RESULT_OK, data);
				ChoosePicActivity.this.finish();
			}
		}.upload(uploadData);
	}

	/**
	 * Resolves a content uri to a file path through the MediaStore DATA column; a provider without
	 * one (a document or another app) gives the picture as a stream, copied to defaultPath. A null
	 * cursor means nothing is uploaded and nothing is shown.
	 */
	private void upload(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			CursorLoader loader = new CursorLoader(this, uri, projection, null, null, null);
			// Calling loadInBackground directly runs the query on this thread; older releases use
			// managedQuery instead.
			cursor = loader.loadInBackground();
		} else {
			cursor = managedQuery(uri, projection, null, null, null);
		}
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// A missing column or an empty cursor yields a null path, which leads to the stream
			// copy below.
			String path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (path == null) {
				path = defaultPath;
				InputStream in = null;
				OutputStream out = null;
				try {
					in = getContentResolver().openInputStream(uri);
					out = new FileOutputStream(path);
					byte[] buffer = new byte[8192];
					// The copy runs in 8192-byte chunks until read returns -1 at the end of the
					// stream.
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				} catch (IOException e) {
					// On a read or write failure nothing is uploaded, and the finally block still
					// closes both streams.
					return;
				} finally {
					StreamUtils.close(in);
					StreamUtils.close(out);
				}
			}
			// The resolved or copied path goes to upload(String), which prepares and sends it.
			upload(path);
		}


	}

	public boolean isCut() {
		return isCut;
	}

	/**
	 * Changing this after onCreate has read KEY_NEED_CUT affects only the results handled
	 * afterwards.
	 */
	public void setIsCut(boolean isCut) {
		this.isCut = isCut;
	}
}

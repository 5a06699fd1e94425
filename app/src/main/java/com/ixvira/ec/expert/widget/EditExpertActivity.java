/*
 * Edits the title, intro and picture of an expert profile and sends the edit for review. onCreate
 * takes the ExpertModel from the PARAM_INFO extra, falling back to mContext.expert, fills the
 * fields and wires the listeners. Every text change and every picked picture runs resetConfirmBtn,
 * which keeps the confirm button in step with the inputs. A picture comes back from
 * ChoosePicActivity through onActivityResult as an uploaded URL in newUrl and a local file in
 * localPath. Confirm sends title, intro and newUrl through ExpertService.editInfo, and the preview
 * button opens ExpertDetailActivity with the unsaved values.
 */
package com.ixvira.ec.expert.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.utils.StringUtils;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.ChoosePicActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 修改信息页面
 */
public class EditExpertActivity extends BaseActivity implements View.OnClickListener {

    public static final String PARAM_INFO = "expert_info";

    /**
     * Request code for the picture picker; onActivityResult acts only on results that carry it.
     */
    private static final int REQ_PIC = 3842;


    private SimpleDraweeView mainImg;
    private EditText titleText;
    private EditText descText;
    private View uploadView;
    private View commitBtn;

    private PreloadDialog dialog;

    private ExpertService expertService;

    private ExpertModel expertModel;
    /**
     * Remote URL of a newly picked picture; it stays null until a picture is picked, and confirm
     * sends it as the picture.
     */
    private String newUrl;
    /**
     * Local file of the picked picture, used to show it on this page and in the preview.
     */
    private String localPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_expert_info_activity);
        showBackInTitle();

        expertService = RetrofitHelper.instance().create(ExpertService.class);
        if (mExtras != null) {
            expertModel = (ExpertModel) mExtras.getSerializable(PARAM_INFO);
        }
        if (expertModel == null) {//兜底
            expertModel = mContext.expert;
        }

        mainImg = (SimpleDraweeView) findViewById(R.id.main_img);
        titleText = (EditText) findViewById(R.id.title_edit);
        descText = (EditText) findViewById(R.id.desc_edit);
        uploadView = findViewById(R.id.upload_btn);
        commitBtn = findViewById(R.id.confirm_btn);

        //使用预设
        ImageHelper.setImg(mainImg, expertModel.imgUrl, R.mipmap.im_expert_img, null);
        titleText.setText(expertModel.title);
        descText.setText(expertModel.intro);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetConfirmBtn();
            }
        };
        // The watchers are attached after the fields are filled, so the initial setText calls do
        // not run resetConfirmBtn. One watcher serves both fields.
        descText.addTextChangedListener(watcher);
        titleText.addTextChangedListener(watcher);
        uploadView.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        findViewById(R.id.prey_watch).setOnClickListener(this);
    }

    /**
     * Enables confirm only when the title has at least 3 characters, the intro at least 5, and
     * something differs from expertModel. For example, an unchanged title and intro with newUrl
     * null keep it disabled, and picking a picture whose URL differs from expertModel.imgUrl then
     * enables it.
     */
    private void resetConfirmBtn() {
        String title = titleText.getText().toString();
        String desc = descText.getText().toString();
        if (title.length() < 3 || desc.length() < 5
                || (expertModel.title.equals(title) && expertModel.intro.equals(desc) && (newUrl == null || StringUtils.equals(newUrl, expertModel.imgUrl)))) {
            commitBtn.setEnabled(false);
        } else {
            commitBtn.setEnabled(true);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // The dialog is created on the first confirm and reused afterwards.
                if (dialog == null) {
                    dialog = new PreloadDialog(this);
                }
                dialog.show();
                // newUrl is null unless a picture was picked, so an edit of text alone sends null
                // as the picture.
                expertService.editInfo(titleText.getText().toString(), descText.getText().toString(), newUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorObserver<FFResponse<String>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                ToastUtils.showShort(mContext, "网络错误，请稍后重试");
                                dialog.dismiss();
                            }

                            @Override
                            public void onNext(FFResponse<String> response) {
                                dialog.dismiss();
                                // Only a status of exactly "success" counts. On success the page
                                // is replaced by ApplyWaitActivity, with desc_type 1 and the title
                                // 正在审核. Any other reply keeps the page open for another try.
                                if (response == null || !"success".equals(response.status)) {
                                    ToastUtils.showShort(mContext, "提交失败，请重试");
                                } else {
                                    ToastUtils.showShort(mContext, "提交成功");
                                    Intent intent = new Intent(mContext, ApplyWaitActivity.class);
                                    intent.putExtra("desc_type", 1);
                                    intent.putExtra("title", "正在审核");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                break;
            case R.id.upload_btn:
                Intent picIntent = new Intent(this, ChoosePicActivity.class);
                // The picker is asked to crop and is given the crop size array; its result comes
                // back under REQ_PIC.
                picIntent.putExtra("key_need_cut", true);//需要裁剪
                picIntent.putExtra("key_cut_size", new int[]{390, 260, 720, 480});
                startActivityForResult(picIntent, REQ_PIC);
                break;
            case R.id.prey_watch:
                Intent intent = new Intent(mContext, ExpertDetailActivity.class);
                intent.putExtra("id", mContext.userMeta.userId);
                // The preview model carries only the fields that are filled in, plus the local
                // picture, so unset fields stay at ExpertModel's defaults. It is opened for the
                // current user's id.
                ExpertModel preInfo = new ExpertModel();
                if (!StringUtils.isEmpty(localPath)) {
                    preInfo.imgUrl = localPath;
                }
                if (titleText.getText().length() > 0) {
                    preInfo.title = titleText.getText().toString();
                }
                if (descText.getText().length() > 0) {
                    preInfo.intro = descText.getText().toString();
                }
                intent.putExtra("pre_info", preInfo);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks change nothing. A successful one stores both the remote URL and the
        // local path, shows the local file, and rechecks the confirm button.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_PIC:
                    newUrl = data.getStringExtra("result_url");
                    localPath = data.getStringExtra("key_local_path");
                    Log.e("UPLOAD", newUrl);
                    ImageHelper.setImg(mainImg, localPath);
                    resetConfirmBtn();
                    break;
            }
        }
    }
}

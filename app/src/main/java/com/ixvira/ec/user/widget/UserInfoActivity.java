/*
 * Shows and edits the signed-in user's profile held in mContext.userMeta (nick, sex, avatar,
 * phone) and, when present, the expert profile held in professorMode (title, intro, fields). Each
 * row opens an edit screen with its own request code. onActivityResult applies the returned value
 * locally and then sends it to UserService or ExpertService. A successful user update re-saves the
 * whole userMeta through CacheHelper, while expert changes are cached through UserUtils before
 * their request is sent. Sex is picked in a dialog instead of a separate screen, and finish always
 * reports RESULT_OK to the caller.
 */
package com.ixvira.ec.user.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.ExpertService;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.service.UserService;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.utils.StringUtils;
import com.ixvira.ec.widget.BaseActivity;
import com.ixvira.ec.widget.ChoosePicActivity;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Distinct request codes that route each launched screen's result to its own branch of
     * onActivityResult.
     */
    private static final int REQ_NICK   = 3841;
    private static final int REQ_PIC    = 3842;
    private static final int REQ_TITLE  = 3843;
    private static final int REQ_DESC   = 3844;
    private static final int REQ_FIELD  = 3845;
    private static final int REQ_BIND   = 3846;

    private SimpleDraweeView nickPic;
    private TextView nickText;
    private TextView sexText;
    private View expertLayout;
    private TextView fieldText;
    private TextView titleText;
    private TextView descText;
    private TextView phoneText;

    private PreloadDialog preloadDialog;
    /**
     * Built once in initSexChoose and shown again each time the sex row is tapped.
     */
    private AlertDialog.Builder sexChoose;
    private String[] sexArr;
    private ExpertService expertService;

    /// 更新用户信息的Service
    private UserService userService;
    /**
     * Stays null when the user has no expert info, in which case resetExpertInfo hides the expert
     * section.
     */
    private ExpertModel professorMode;  // 专家信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        // Loaded first because both initSexChoose and resetInfo index into sexArr.
        sexArr = mResources.getStringArray(R.array.sex_array);
        showBackInTitle();
        initViews();
        // Services are created before resetInfo, which may call expertService right away.
        userService = RetrofitHelper.instance().create(UserService.class);
        expertService = RetrofitHelper.instance().create(ExpertService.class);
        initSexChoose();
        resetInfo();
    }

    private void initSexChoose() {
        sexChoose = new AlertDialog.Builder(this, R.style.light_dialog)
                .setTitle("性别")
                .setItems(sexArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog item index is both the label shown and the sex value stored
                        // and sent, and resetInfo reads it back as an index. For example, which =
                        // 1 shows sexArr[1] and sends sex = 1, so the order of sex_array defines
                        // what each value means.
                        sexText.setText(sexArr[which]);
                        // userMeta is changed before the request, because updateAndReCache saves
                        // the whole userMeta object on success instead of a single field.
                        mContext.userMeta.sex = which;
                        updateAndReCache("sex", which);
                    }
                });
    }

    private void initViews() {
        nickText = (TextView) findViewById(R.id.text_nick);
        sexText = (TextView) findViewById(R.id.text_sex);
        expertLayout = findViewById(R.id.expert_layout);
        fieldText = (TextView) findViewById(R.id.field_text);
        titleText = (TextView) findViewById(R.id.title_text);
        descText = (TextView) findViewById(R.id.desc_text);
        phoneText = (TextView) findViewById(R.id.text_phone);
        nickPic = (SimpleDraweeView) findViewById(R.id.user_head_pic);
        preloadDialog = new PreloadDialog(this);
        findViewById(R.id.nick_layout).setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);
        findViewById(R.id.field_layout).setOnClickListener(this);
        findViewById(R.id.title_layout).setOnClickListener(this);
        findViewById(R.id.desc_layout).setOnClickListener(this);
        findViewById(R.id.head_layout).setOnClickListener(this);
        findViewById(R.id.bind_phone).setOnClickListener(this);
    }

    private void resetInfo() {
        setText(nickText, mContext.userMeta.nick);
        setText(phoneText, mContext.userMeta.phone);
        // userMeta.sex is used directly as an array index, so it must lie within the bounds of
        // sex_array.
        sexText.setText(sexArr[mContext.userMeta.sex]);
        ImageHelper.setImg(nickPic, mContext.userMeta.avatar);

        // The cached expert (UserUtils.getExpert) takes priority. Only when none is cached is the
        // info fetched, behind the preload dialog. A non-success status or a failed request leaves
        // professorMode null, which hides the expert section. The fetched result is not cached here.
        professorMode = UserUtils.getExpert();
        if (professorMode == null) {
            preloadDialog.show();
            expertService.getInfo().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<FFResponse<ExpertModel>>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            preloadDialog.dismiss();
                            resetExpertInfo();
                        }

                        @Override
                        public void onNext(FFResponse<ExpertModel> response) {
                            // Only a "success" status stores the data; both branches dismiss the
                            // dialog and refresh the expert section.
                            if ("success".equals(response.status)) {
                                professorMode = response.data;
                            } else {
                                Log.e("EXPERT", "获取行家信息失败，" + response.error);
                            }
                            preloadDialog.dismiss();
                            resetExpertInfo();
                        }
                    });
        } else {
            resetExpertInfo();
        }
    }

    /**
     * Hides the expert section when there is no expert info; otherwise it fills the section,
     * joining the fields with commas, so fields a and b display as "a,b".
     */
    private void resetExpertInfo() {
        if (professorMode == null) {
            expertLayout.setVisibility(View.GONE);
        } else {
            titleText.setText(professorMode.getTitle());
            descText.setText(professorMode.intro);
            fieldText.setText(StringUtils.join(professorMode.getFields(), ","));
        }
    }

    /**
     * Only null becomes "未设置"; an empty string is shown as it is.
     */
    private void setText(TextView textView, String text) {
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setText("未设置");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens change nothing, because only RESULT_OK results are handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_NICK: {
                    // The view and userMeta take the new nick before the request; updateAndReCache
                    // only decides whether it is written to the cache.
                    String nick = data.getStringExtra("edit_val");
                    nickText.setText(nick);
                    mContext.userMeta.nick = nick;
                    updateAndReCache("nick", nick);
                }
                break;
                case REQ_PIC: {
                    // Unlike the nick, the avatar on screen and in userMeta changes only after the
                    // server returns the stored picture URL.
                    String nowPicPath = data.getStringExtra("result_url");
                    updateAvatarReCache(nowPicPath);
                }
                break;
                case REQ_FIELD:
                    break;
                case REQ_BIND: {
                    // The phone is re-read from userMeta, not from the returned Intent.
                    phoneText.setText(mContext.userMeta.phone);
                }
                    break;
                case REQ_DESC:
                case REQ_TITLE: {
                    // Title and intro share one path: the edited value is written into
                    // professorMode and then sent under the key "title" or "intro".
                    String key = "intro";
                    if (requestCode == REQ_TITLE) {
                        key = "title";
                        professorMode.setTitle(data.getStringExtra("edit_val"));
                    } else {
                        professorMode.intro = data.getStringExtra("edit_val");
                    }
                    updateExpert(key, data.getStringExtra("edit_val"));
                }
                break;
            }
        }
    }

    /**
     * Caches professorMode before sending, so the cache holds the edited value whatever the
     * request returns. Only a "success" status refreshes the expert views; any other status shows
     * a toast with response.error, and errors fall to ErrorObserver's own handling.
     */
    private void updateExpert(final String name, String val) {
        // 更新缓存
        UserUtils.cacheExpert(professorMode);

        // The field is sent twice, once as the name argument and once as the single entry of the
        // body map.
        Map<String, Object> param = new HashMap<>();
        param.put(name, val);
        expertService.update(name, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<String>>() {

                    @Override
                    public void onNext(FFResponse<String> response) {
                        if ("success".equals(response.status)) {
                            ToastUtils.showShort(mContext, "修改成功");
                            resetExpertInfo();
                        } else {
                            ToastUtils.showShort(mContext, "修改失败，" + response.error);
                        }
                    }
                });
    }

    /**
     * Sends the chosen picture path; on success the string the server returns becomes
     * userMeta.avatar, is cached, and is shown.
     */
    private void updateAvatarReCache(String nowPic) {
        userService.updateAvatar(nowPic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShort(mContext, "修改头像失败");
                    }

                    @Override
                    public void onNext(FFResponse<String> response) {
                        if ("success".equals(response.status)) {
                            String picStr = response.data;
                            // A "success" reply with an empty URL is still reported as a failure,
                            // and userMeta is left unchanged.
                            if (!TextUtils.isEmpty(picStr)) {
                                mContext.userMeta.avatar = picStr;
                                CacheHelper.instance.saveUserMeta(mContext.userMeta);
                                ToastUtils.showShort(mContext, "修改头像成功！");
                                ImageHelper.setImg(nickPic, picStr);
                            } else {
                                ToastUtils.showShort(mContext, "修改头像失败");
                            }
                        } else {
                            ToastUtils.showShort(mContext, "修改头像失败，" + response.error);
                        }
                    }
                });
    }

    /**
     * Sends one user field as a single-entry map and, on success, saves the whole userMeta that
     * the caller has already changed.
     */
    private void updateAndReCache(String colName, Object colVal) {
        Map<String, Object> param = new HashMap<>();
        param.put(colName, colVal);
        userService.update(colName, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<String>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShort(mContext, "修改失败");
                    }

                    @Override
                    public void onNext(FFResponse<String> response) {
                        // Only an exact "error" status counts as failure; any other status, even a
                        // missing one, shows success and saves userMeta.
                        if ("error".equals(response.status)) {
                            ToastUtils.showShort(mContext, "修改失败");
                        } else {
                            ToastUtils.showShort(mContext, "修改成功");
                            CacheHelper.instance.saveUserMeta(mContext.userMeta);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The default target is EditActivity, which receives its title and current value as
        // "edit_title" and "edit_val"; the avatar and bind rows replace this Intent.
        Intent intent = new Intent(this, EditActivity.class);
        int reqCode = 0;
        switch (v.getId()) {
            case R.id.nick_layout:
                //修改name
                intent.putExtra("edit_title", "昵称");
                intent.putExtra("edit_val", mContext.userMeta.nick);
                reqCode = REQ_NICK;
                break;
            case R.id.head_layout:
                //修改头像
                intent = new Intent(this, ChoosePicActivity.class);
                intent.putExtra("key_need_cut", true);
                reqCode = REQ_PIC;
                break;
            case R.id.sex_layout:
                //修改性别
                sexChoose.show();
                // The return skips startActivityForResult, since the dialog handles the choice
                // itself.
                return;
            case R.id.title_layout:
                //修改职业
                intent.putExtra("edit_title", "职业/头衔");
                intent.putExtra("edit_val", professorMode.title);
                reqCode = REQ_TITLE;
                break;
            case R.id.desc_layout:
                //修改简介
                intent.putExtra("edit_title", "个人简介");
                intent.putExtra("edit_val", professorMode.intro);
                reqCode = REQ_DESC;
                break;
            case R.id.bind_phone:
                //绑定手机号
                if (!StringUtils.isEmpty(mContext.userMeta.phone)) return;
                // This is reached only when the user has no phone; a tap while a phone is already
                // bound returns early on the line above.
                intent = new Intent(this, BindPhoneActivity.class);
                intent.putExtra("edit_title", "绑定电话");
                reqCode = REQ_BIND;
                break;
            // Any other id returns without launching anything, so request code 0 never reaches
            // startActivityForResult.
            default:
                return;
        }
        startActivityForResult(intent, reqCode);
    }

    @Override
    public void finish() {
        // Dismissed here in case the activity closes while the expert-info request still has the
        // dialog up.
        if (preloadDialog.isShowing()) {
            preloadDialog.dismiss();
        }
        // RESULT_OK is set whether or not anything was changed.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

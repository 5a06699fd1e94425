/*
 * Runs a question-asking screen. It binds views inside a parent view and shows the price with any
 * server discount and the first valid coupon. It lets the user attach up to three images from a
 * local album, uploads them, creates the question, and then either finishes or hands the order to
 * a payment helper. The host must call initView before checkLogin or initCoupon, because those use
 * the dialog and views it creates. The host must also forward onActivityResult, onResume and
 * onFinish. createQuestion reads shared public fields such as price, time, discount, coupon and
 * order. Checked images live in the LocalImageHelper singleton, which the album result, delete
 * buttons, upload and request building all read.
 */
package com.ixvira.ec.qa;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ixvira.ec.ECApplication;
import com.ixvira.ec.R;
import com.ixvira.ec.UserConstant;
import com.ixvira.ec.qa.model.OrderModel;
import com.ixvira.ec.qa.model.QuestionBaseModel;
import com.ixvira.ec.qa.service.QuestionService;
import com.ixvira.ec.qa.widget.PlayTipsDialog;
import com.ixvira.ec.user.UploadHelper;
import com.ixvira.ec.user.model.Coupon;
import com.ixvira.ec.user.service.MineService;
import com.ixvira.ec.user.widget.WXLoginActivity;
import com.ixvira.ec.utils.FFViewUtils;
import com.ixvira.ec.utils.ImageHelper;
import com.ixvira.ec.utils.LocalImageHelper;
import com.ixvira.ec.utils.LocalImageHelper.LocalFile;
import com.ixvira.ec.utils.PayHelper;
import com.ixvira.ec.utils.StringUtils;
import com.ixvira.ec.widget.FieldChooseDialog;
import com.ixvira.ec.widget.LocalAlbumActivity;
import com.ixvira.ec.wxapi.WechatService;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.utils.CollectionsUtils;
import com.ixvira.mb.commons.utils.JSONUtils;
import com.ixvira.mb.commons.widget.PreloadDialog;
import com.ixvira.mb.commons.widget.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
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

@SuppressWarnings("all")
public class AskHelper implements View.OnClickListener {

    public Activity activity;
    public Coupon coupon;
    public int expertUserId;
    public PreloadDialog dialog;
    public CheckBox useCoupon;
    public Button submit;
    public EditText contentEdit;
    public TextView textCountView, priceText, discountText;
    public OrderModel order;
    public QuestionService qaService;
    public MineService mineService;
    public WechatService wxService;
    /**
     * time is sent as the expected time and is paired with price by onClick: 1440 with 5, and 60
     * with 30. discount is read in tenths and only applied when it is between 1 and 9. regionID
     * stays -1 unless set from outside.
     */
    public int regionID = -1, time = 1440, price = 5, discount, questionStatus;
    /**
     * allComplete joins the two parallel requests in initCoupon: the first to complete sets it,
     * and the second sees it true and dismisses the dialog. isFree skips coupon and discount
     * loading and sends a price of 0.
     */
    public boolean allComplete, isFree;
    /**
     * Side length shared by the add button and every thumbnail, so three squares fit in one row.
     */
    private int imgWidth;
    /**
     * These counters are incremented on the io thread during upload and read on the main thread,
     * hence atomic. Each submit starts them again from zero.
     */
    private AtomicInteger completeCount = new AtomicInteger(0);
    private AtomicInteger errorCount = new AtomicInteger(0);
    private CheckBox anonymousView;
    private PayHelper payHelper;
    private View parentView, addImgView;
    private LinearLayout imageLayout;
    /**
     * Paths of resized copies written during upload; they are added on the io thread and deleted
     * by onFinish.
     */
    private List<String> tmpFiles = new ArrayList<>();
    private ECApplication mContext;

    /**
     * imgWidth fits three squares across the screen after 50dp of margins; for example, a 1080px
     * width at 3x density gives (1080 - 150) / 3 = 310px each.
     */
    public AskHelper(Activity activity, View parentView, boolean isFree) {
        this.activity = activity;
        this.mContext = (ECApplication) activity.getApplicationContext();
        Resources res = activity.getResources();
        imgWidth = (mContext.appMeta.width
                - FFViewUtils.dp2px(res, 50)) / 3;

        qaService = RetrofitHelper.instance().create(QuestionService.class);
        mineService = RetrofitHelper.instance().create(MineService.class);
        wxService = RetrofitHelper.instance().create(WechatService.class);
        this.parentView = parentView;
        this.isFree = isFree;
    }

    /**
     * A logged-in user goes straight to loading coupon and discount; otherwise the login screen
     * opens and its result comes back through onActivityResult.
     */
    public void checkLogin(ECApplication mContext) {
        if (mContext.userMeta.isLogin()) {
            initCoupon();
        } else {
            gotoLogin();
        }
    }

    /**
     * Dismisses a progress dialog left showing, for example after returning from the payment flow,
     * before checking for a pending payment.
     */
    public void onResume() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        if (CacheHelper.instance.getPayStatus()) {
            CacheHelper.instance.removePay();
            // The pay flag is removed before the call so the status is reported once per flag;
            // order must already be set by goToPay, and the reply is only logged.
            wxService.clientStatus(order.tradeSn)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<FFResponse<String>>() {
                        @Override
                        public void onNext(FFResponse<String> response) {
                            Log.e("pay result", JSONUtils.toString(response));
                        }
                    });
        }
    }

    private void gotoLogin() {
        activity.startActivityForResult(new Intent(activity, WXLoginActivity.class), UserConstant.REQ_CODE_LOGIN);
    }

    /**
     * The switch is on resultCode: RESULT_OK handles the picture choice, while login success and
     * cancel arrive as custom result codes whatever the request code was.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == UserConstant.REQ_CHOOSE_PIC) {
                    LocalImageHelper.getInstance().setResultOk(false);
                    // Thumbnails are rebuilt from the checked list in its order, so each view's
                    // index in imageLayout matches its position in that list, which PicDelClick
                    // depends on.
                    imageLayout.removeAllViews();
                    int len = LocalImageHelper.getInstance().getCheckedItems().size();
                    for (int i = 0; i < len; i++) {
                        LocalFile file = LocalImageHelper.getInstance().getCheckedItems().get(i);
                        View view = View.inflate(activity, R.layout.image_item_add, null);
                        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.imageView);
                        ImageHelper.setImg(imageView, file.getLocalFilePath(activity, file.getThumbnailUri()));
                        view.findViewById(R.id.delete_pic).setOnClickListener(new PicDelClick(file));

                        imageLayout.addView(view);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        params.width = imgWidth;
                        params.height = imgWidth;
                        // Only the first two thumbnails get a 10dp right margin, so three squares
                        // and two gaps fill the row and the third sits flush.
                        if (i < 2) {
                            params.rightMargin = FFViewUtils.dp2px(activity.getResources(), 10);
                        }
                        view.setLayoutParams(params);
                    }
                    // With three images the add button is hidden, so no more can be picked from
                    // this screen.
                    if (len == 3) {
                        addImgView.setVisibility(View.GONE);
                    }
                }
                break;
            case UserConstant.RES_CODE_LOGIN_SUCC:
                initCoupon();
                break;
            case UserConstant.RES_LOGIN_CANCEL:
                // Cancelling login closes the screen, because asking needs a logged-in user.
                activity.finish();
                break;
        }
    }

    /**
     * Starts the coupon and discount requests in parallel behind one dialog; the dialog comes from
     * initView, so that must run first.
     */
    public void initCoupon() {
        if (!isFree) {
            dialog.show();

            mineService.validCoupon()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<FFResponse<List<Coupon>>>() {
                        @Override
                        public void onCompleted() {
                            if (allComplete)
                                dialog.dismiss();
                            allComplete = true;
                            // The coupon checkbox is set up only after the coupon request
                            // completes, so it stays hidden when no coupon came back.
                            initCouponView();
                        }

                        @Override
                        public void onNext(FFResponse<List<Coupon>> response) {
                            if (response == null) {
                                ToastUtils.showShort(activity, "获取优惠券失败");
                            } else if ("success".equals(response.status)) {
                                if (!CollectionsUtils.isEmpty(response.data)) {
                                    // Only the first valid coupon in the list is kept.
                                    coupon = response.data.get(0);
                                }
                            } else {
                                ToastUtils.showShort(activity, response.error);
                            }
                        }
                    });

            qaService.discount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<FFResponse<Integer>>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            if (allComplete)
                                dialog.dismiss();
                            allComplete = true;
                        }

                        @Override
                        public void onNext(FFResponse<Integer> response) {
                            if (response != null && "success".equals(response.status)) {
                                // Reprices the current tier so the struck-through original and the
                                // discounted price both appear.
                                discount = response.data;
                                changePrice(price);
                            }
                        }
                    });
        }
    }

    /**
     * Checking the coupon shows ¥0.00; unchecking restores the normal display through changePrice.
     */
    private void initCouponView() {
        if (coupon == null) {
            useCoupon.setVisibility(View.GONE);
        } else {
            useCoupon.setVisibility(View.VISIBLE);
            useCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        SpannableString str = new SpannableString("¥0.00");
                        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.txt_24sp));
                        // The span covers index 1 to 2, which enlarges the single "0" after the
                        // currency sign, matching how changePrice enlarges the integer digits.
                        str.setSpan(sizeSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        priceText.setText(str);
                    } else {
                        changePrice(price);
                    }
                }
            });
        }
    }

    /**
     * Must run before any other method here that touches views or the dialog, since it fills those
     * fields.
     */
    public void initView() {
        contentEdit = (EditText) findViewById(R.id.c_item_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against the 100-character cap.
                textCountView.setText(s.length() + "/100");
                // Submit is enabled only for 10 to 100 characters; checkConfirm shows a toast on
                // every edit outside that range.
                submit.setEnabled(checkConfirm());
            }
        });

        anonymousView = (CheckBox) findViewById(R.id.anoy_check);

        textCountView = (TextView) findViewById(R.id.c_item_txtn);
        priceText = (TextView) findViewById(R.id.price_txt);
        discountText = (TextView) findViewById(R.id.discount_text);
        useCoupon = (CheckBox) findViewById(R.id.ask_choose_coupon);
        submit = (Button) findViewById(R.id.ask_submit);
        submit.setOnClickListener(this);
        dialog = new PreloadDialog(activity, false);

        findViewById(R.id.play_with_jd).setOnClickListener(this);

        addImgView = findViewById(R.id.add_img);
        // The add button is made the same square size as the thumbnails so they line up in one
        // row.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addImgView.getLayoutParams();
        params.width = imgWidth;
        params.height = imgWidth;
        addImgView.setLayoutParams(params);
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);

        addImgView.setOnClickListener(this);
    }

    /**
     * All view lookups are scoped to parentView rather than the activity's whole window.
     */
    private View findViewById(int id) {
        return parentView.findViewById(id);
    }

    /**
     * Returns true exactly when the text has 10 to 100 characters. The toasts only appear on the
     * other path.
     */
    public boolean checkConfirm() {
        boolean result = false;
        int len = contentEdit.getText().toString().length();
        if (len < 10 || len > 100) {
            if (len < 10) {
                ToastUtils.showLongToast(activity, "问题字数不能少于10个字");
            } else if (len > 100) {
                ToastUtils.showLongToast(activity, "字数最多100字");
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_img:
                activity.startActivityForResult(new Intent(activity, LocalAlbumActivity.class), UserConstant.REQ_CHOOSE_PIC);
                break;

            case R.id.ask_expire_fast:
                // The guard skips repricing when that tier is already selected; the fast tier is
                // 60 minutes at 30, the slow one 1440 minutes at 5.
                if (price != 30) {
                    changePrice(30);
                    time = 60;
                }
                break;
            case R.id.ask_expire_slow:
                if (price != 5) {
                    time = 1440;
                    changePrice(5);
                }
                break;
            case R.id.ask_choose_region:
                activity.startActivityForResult(new Intent(activity, FieldChooseDialog.class), UserConstant.REQ_CODE_FIELD);
                break;
            case R.id.ask_submit:
                // Login is checked again at submit, and a logged-out user is sent to the login
                // screen instead.
                if (mContext.userMeta.isLogin())
                    uploadPicAndQuestion();
                else
                    gotoLogin();
                break;
            case R.id.play_with_jd:
                showPlayTips();
                break;
        }
    }

    /**
     * With no images the question is created directly. Otherwise each image without a remoteUrl is
     * uploaded one after another on the io thread. Files already carrying a remoteUrl, from an
     * earlier submit, are not uploaded again and count as complete.
     */
    private void uploadPicAndQuestion() {
        List<LocalFile> checkItems = LocalImageHelper.getInstance().getCheckedItems();
        if (CollectionsUtils.isEmpty(checkItems)) {
            dialog.show();
            createQuestion();
        } else {
            dialog.setMessage("正在上传图片...");
            dialog.show();
            completeCount.set(0);
            errorCount.set(0);

            // Observable.from emits the items one by one on a single io thread, and each doOnNext
            // blocks on its upload, so uploads run in sequence.
            Observable.from(checkItems)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Action1<LocalFile>() {
                        @Override
                        public void call(LocalFile localFile) {
                            if (StringUtils.isEmpty(localFile.remoteUrl)) {
                                String localPath = localFile.getLocalFilePath(activity);
                                // A random UUID name keeps resized copies from colliding in the
                                // temp directory.
                                String fileName = UUID.randomUUID().toString() + ".jpg";
                                String targetPath = mContext.getTmpPath() + File.separator + fileName;
                                // The resized copy at targetPath, not the original, is what gets
                                // uploaded.
                                ImageHelper.dealImageForSize(localPath, targetPath);
                                tmpFiles.add(targetPath);

                                File local = new File(targetPath);
                                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                        .addFormDataPart("fileFolder", "yyjd")
                                        .addPart(Headers.of("Content-Disposition", "form-data; name=\"file\";filename=\"" + fileName + "\""),
                                                RequestBody.create(MediaType.parse("image/jpg"),
                                                        local))
                                        .build();

                                Request.Builder reqBuilder = new Request.Builder();
                                // The raw OkHttp request gets its headers from the user and app
                                // metadata through fillHeader before posting to the upload URL.
                                RetrofitHelper.fillHeader(reqBuilder, mContext.userMeta, mContext.appMeta);
                                reqBuilder.url(UploadHelper.URL).post(requestBody);

                                Call call = RetrofitHelper.instance().httpClient.newCall(reqBuilder.build());

                                try {
                                    Response res = call.execute();
                                    // On success, data is stored as the file's remoteUrl, so a
                                    // later submit skips that file. A non-success reply or an
                                    // IOException counts as an error, while any other exception
                                    // thrown here ends the stream and reaches onError.
                                    FFResponse<String> response = JSONUtils.toObject(res.body().string(),
                                            new TypeToken<FFResponse<String>>() {
                                            }.getType());

                                    if (response != null && "success".equals(response.status)) {
                                        localFile.remoteUrl = response.data;
                                        completeCount.addAndGet(1);
                                    } else {
                                        errorCount.addAndGet(1);
                                    }
                                } catch (IOException e) {
                                    errorCount.addAndGet(1);
                                }

                            } else {
                                completeCount.addAndGet(1);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<LocalFile>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ToastUtils.showShort(activity, "上传图片失败");
                            dialog.dismiss();
                        }

                        @Override
                        public void onNext(LocalFile localFile) {

                        }

                        @Override
                        public void onCompleted() {
                            // onCompleted fires once, after every image's upload attempt, so the
                            // question is created at most once per submit, and only when every
                            // checked item counts as complete. When completes plus errors reach
                            // the total, the failures are reported instead. For example, with 3
                            // images, 2 succeeding and 1 failing, it shows "有1张图片未上传成功".
                            if (completeCount.get() == LocalImageHelper.getInstance().getCheckedItems().size()) {
                                dialog.setMessage("正在提交");
                                createQuestion();
                            } else if (completeCount.get() + errorCount.get() == LocalImageHelper.getInstance().getCheckedItems().size()) {
                                ToastUtils.showShort(mContext, String.format("有%s张图片未上传成功", errorCount.get()));
                                dialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * Stores the tier price, then computes the shown price from discount in tenths with integer
     * division. For example, discount 8 on price 5 gives 40 / 10 = 4, shown as ¥4.00 beside a
     * struck-through ¥5.00; on price 30 it gives 24.
     */
    public void changePrice(int price) {
        this.price = price;
        String priceSet;
        if (discount > 0 && discount < 10) {
            priceSet = String.valueOf(discount * price / 10);
            SpannableString str = new SpannableString(String.format("¥%s.00", price));
            StrikethroughSpan ss = new StrikethroughSpan();
            str.setSpan(ss, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            discountText.setText(str);
            findViewById(R.id.discount_tips).setVisibility(View.VISIBLE);
        } else {
            discountText.setVisibility(View.GONE);
            priceSet = String.valueOf(price);
            findViewById(R.id.discount_tips).setVisibility(View.GONE);
        }

        SpannableString str = new SpannableString(String.format("¥%s.00", priceSet));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.txt_24sp));
        // Enlarges the integer digits only: for priceSet "24" the text is "¥24.00" and the span
        // covers index 1 to 3.
        str.setSpan(sizeSpan, 1, priceSet.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(str);
    }

    /**
     * Builds the request from the screen's fields. It is called only with no images or once every
     * image has a remoteUrl.
     */
    public void createQuestion() {
        QuestionBaseModel askModel = new QuestionBaseModel();
        askModel.setFieldId(this.regionID);
        if (isFree) {
            askModel.setPrice(0);
        } else {
            // Sends the undiscounted tier price times 100; for example, price 30 becomes 3000.
            askModel.setPrice(this.price * 100);
        }
        askModel.setTitle(contentEdit.getText().toString());
        // Type 1 is used when an expert id is set, and type 2 otherwise.
        if (expertUserId > 0) {
            askModel.setType(1);
        } else {
            askModel.setType(2);
        }

        askModel.setTargetUser(expertUserId);
        askModel.setExceptTime(time);
        // The coupon id is attached only when the box is checked and a coupon was loaded.
        if (useCoupon.isChecked() && coupon != null) {
            askModel.setCouponId(coupon.id);
        }
        askModel.anonymous = anonymousView.isChecked();
        List<LocalFile> checkItems = LocalImageHelper.getInstance().getCheckedItems();
        if (!CollectionsUtils.isEmpty(checkItems)) {
            for (LocalFile localFile : checkItems) {
                // Remote URLs are added in the same order as the checked images.
                askModel.images.add(localFile.remoteUrl);
            }
        }

        qaService.questionCreate(askModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<FFResponse<OrderModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShort(activity, "创建问题失败");
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(FFResponse<OrderModel> response) {
                        // Only the "error" status counts as failure; any other status goes on to
                        // payment with the returned order.
                        if ("error".equals(response.status)) {
                            dialog.dismiss();
                            ToastUtils.showShort(activity, "创建问题失败，" + response.error);
                        } else {
                            questionStatus = 1;
                            goToPay(response.data);
                        }
                    }
                });
    }

    /**
     * Deletes the resized temp copies on the io thread; call it when the screen is finishing.
     */
    public void onFinish() {
        if (tmpFiles.size() > 0) {
            Observable.from(tmpFiles)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            File file = new File(s);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<String>() {
                        @Override
                        public void onNext(String s) {

                        }
                    });
        }
    }

    /**
     * Removes one chosen image; it relies on thumbnail views being in the same order as the
     * checked items.
     */
    class PicDelClick implements View.OnClickListener {
        private LocalFile file;

        public PicDelClick(LocalFile file) {
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            // The index is read before removal, because it is needed to remove the matching view
            // afterwards.
            int index = LocalImageHelper.getInstance().getCheckedItems().indexOf(file);
            LocalImageHelper.getInstance().getCheckedItems().remove(file);

            imageLayout.removeViewAt(index);
            // Removing an image leaves fewer than three, so the add button is shown again.
            AskHelper.this.addImgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the order for onResume's status report. An order without a positive id or a trade
     * number is treated as needing no payment, so the screen reports success, sets RESULT_OK and
     * finishes.
     */
    private void goToPay(OrderModel order) {
        this.order = order;
        if (order.getOrderId() <= 0 || StringUtils.isEmpty(order.getTradeSn())) {
            dialog.dismiss();
            ToastUtils.showShort(activity, "提问成功");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            payHelper().pay(order, dialog, activity);
        }
    }

    /**
     * Creates the PayHelper on first use and reuses it afterwards.
     */
    private PayHelper payHelper() {
        if (payHelper == null) {
            payHelper = new PayHelper();
        }
        return payHelper;
    }

    public void showPlayTips() {
        new PlayTipsDialog(activity).show();
    }
}

/*
 * Sets up process-wide state at startup and holds it in fields that other code reaches through the
 * static instance: app and user metadata, the cached expert profile, the image pipeline, the crash
 * handler and push registration. Setup runs only in the main process, and its order matters: the
 * cache must exist before user info is read, and the client token is loaded from cache before push
 * starts so postDevice can send at once. Push registration hands the device token to PushHandler,
 * which caches it and registers the device, and notification payloads go through the same handler
 * to update expert status.
 */
package com.ixvira.ec;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.QualityInfo;
import com.google.gson.reflect.TypeToken;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.message.MessageHelper;
import com.ixvira.ec.model.FieldModel;
import com.ixvira.ec.model.MessageModel;
import com.ixvira.ec.service.DeviceService;
import com.ixvira.ec.user.UserUtils;
import com.ixvira.ec.user.model.UserData;
import com.ixvira.mb.commons.AppMeta;
import com.ixvira.mb.commons.UserMeta;
import com.ixvira.mb.commons.http.ErrorObserver;
import com.ixvira.mb.commons.http.FFResponse;
import com.ixvira.mb.commons.http.RetrofitHelper;
import com.ixvira.mb.commons.utils.BadgeUtil;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.utils.JSONUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ECApplication extends Application{

    /**
     * True while a device registration request is in flight or after one has succeeded; see
     * postDevice.
     */
    private boolean isPost;

    public boolean isDebug;

    public volatile AppMeta appMeta;

    public volatile UserMeta userMeta;

    public volatile ExpertModel expert;

    /**
     * Set in onCreate only for the main process; PushHandler reads state through it and skips
     * token handling while it is null.
     */
    public static ECApplication instance;

    public static final String APP_NAME = "yyjd";

    private static final String CACHE_FIELD = "expert_field";

    private static final String DB_NAME = "ixvira" + "_jd" + ".db";

    private PushAgent mPushAgent;//友盟推送管理类

    private UMengPushHandler uMengPushHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once in every process of the app, so one-time setup is limited to the main
        // one.
        if(shouldInit()) {
            // Assigned first because PushHandler reaches appMeta, userMeta and expert through it.
            instance = this;
            initFresco();
            appMeta = new AppMeta(this, APP_NAME);
            // Must come before initUserInfo and the client token read, which both use
            // CacheHelper.instance.
            CacheHelper.build(this, APP_NAME);
            // Needs appMeta from the line above, since it passes it to RetrofitHelper.init.
            initUserInfo();
            CrashHandler.getInstance(this).init();
            appMeta.setPhoneSize((WindowManager) getSystemService(Context.WINDOW_SERVICE));
            // Loaded before initPush so that postDevice there can use a token cached on an earlier
            // run.
            appMeta.clientToken = CacheHelper.instance.getClientToken();
            initPush();
        }
    }

    private void initPush(){
        if(mPushAgent == null) {
            mPushAgent = PushAgent.getInstance(this);
            mPushAgent.setDebugMode(true);
            mPushAgent.setNotificationClickHandler(getNotificationClickHandler());
            // The device token reaches PushHandler, which caches it and registers the device.
            mPushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    getPushHandler().obtainMessage(PushHandler.MSG_TYPE_REG_ID, deviceToken).sendToTarget();
                }
            });
            // Covers a logged-in user with a token cached earlier; otherwise login or the register
            // callback calls it again once the missing part is in place.
            postDevice();
        }
    }


    private void initFresco() {
        ProgressiveJpegConfig progressiveJpegConfig = new ProgressiveJpegConfig() {
            @Override
            public int getNextScanNumberToDecode(int scanNumber) {
                return 0;
            }

            @Override
            public QualityInfo getQualityInfo(int scanNumber) {
                return null;
            }
        };
        // Downsampling lets the pipeline decode large images at a reduced size.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(progressiveJpegConfig)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(this, config);
    }

    private void initUserInfo(){
        boolean isChange = false;
        userMeta = CacheHelper.instance.getUserMeta();
        if(userMeta == null) {
            userMeta = new UserMeta();
            isChange = true;
        }
        if(userMeta.uuid == null){
            userMeta.setUuid(UUID.randomUUID().toString());
            isChange = true;
        }

        long loginTime = userMeta.loginTime;
        // A value of -1 is treated as unset and becomes the current time, so the 30-day check
        // starts from this launch.
        if(loginTime == -1){
            userMeta.loginTime = System.currentTimeMillis();
            isChange = true;
        }else{
            long loginAge = System.currentTimeMillis() - loginTime;
            // 登录超过30天则清除用户
            if (loginAge > 2592000000L) {
                String uuid = userMeta.uuid;
                CacheHelper.instance.removeUser();
                userMeta = new UserMeta();
                userMeta.setUuid(uuid);
                isChange = true;
            }
        }
        // userMeta is written back only when one of the checks above changed it.
        if(isChange) CacheHelper.instance.saveUserMeta(userMeta);
        // Runs after userMeta is settled, so requests carry the user the checks left in place.
        RetrofitHelper.init(appMeta, userMeta);

        // The cached expert profile is loaded only for a logged-in user; otherwise expert stays
        // null.
        if(userMeta.isLogin()) expert = UserUtils.getExpert();
    }

    private void initExpert() {
        if(expert == null) {

        }
    }


    /**
     * Returns true only if a running process has this pid and is named after the package; other
     * processes of the app have other names.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the user out: the cached user data and expert profile are removed, userMeta's login
     * fields are cleared and saved through saveUser(null), and the launcher badge count is reset.
     */
    public void removeUser(){
        CacheHelper.instance.removeUser();
        saveUser(null);
        expert = null;
        UserUtils.removeExpert();
        BadgeUtil.resetBadgeCount(this);
    }

    public String getCachePath() {
        File cacheDir = getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    @Override
    public File getCacheDir() {
        File result = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            result = getExternalCacheDir();
        } else {
            result = super.getCacheDir();
        }
        return result;
    }

    public String getTmpPath() {
        return getPath("tmp");
    }

    public String getDownPath(){
        return appMeta.appBaseDir;
    }

    /**
     * A null or empty path returns the base directory itself; otherwise a child directory of that
     * name is created if missing, so getPath("tmp") gives appBaseDir/tmp. mkdir creates only one
     * level, so the base directory must already exist.
     */
    public String getPath(String path) {
        String dirPath;
        if(TextUtils.isEmpty(path)){
            dirPath = appMeta.appBaseDir;
        }else {
            File downDir = new File(appMeta.appBaseDir, path);
            if (!downDir.exists()) {
                downDir.mkdir();
            }
            dirPath = downDir.getAbsolutePath();
        }
        return dirPath;
    }

    /**
     * Non-null data records a login: the fields are copied, loginTime is set to now, a uuid is
     * ensured, and postDevice runs because the user is now logged in. Null clears avatar, userId,
     * loginTime and nick but keeps uuid, phone, sex and expert. In both cases userMeta is
     * persisted.
     */
    public void saveUser(UserData data){
        if(data != null) {
            userMeta.setAvatar(data.avatar);
            userMeta.setLoginTime(System.currentTimeMillis());
            userMeta.setUserId(data.id);
            userMeta.nick = data.nick;
            userMeta.sex = data.sex;
            userMeta.phone = data.phone;
            userMeta.expert = data.expert;
            if(TextUtils.isEmpty(userMeta.getUuid())) userMeta.setUuid(UUID.randomUUID().toString());
            postDevice();
        }else{
            userMeta.avatar = null;
            userMeta.userId = 0;
            userMeta.loginTime = 0;
            userMeta.nick = null;
        }

        CacheHelper.instance.saveUserMeta(userMeta);
    }

    public void savePhone(String phone){
        userMeta.phone = phone;
        CacheHelper.instance.saveUserMeta(userMeta);
    }

    public File getWebCacheDir(){
        File cache = new File(getCacheDir(), "web");
        if(!cache.exists())  cache.mkdirs();
        return cache;
    }

    /**
     * Stored under the same key that getFieldArray and getFieldList parse back.
     */
    public void saveFieldList(List<FieldModel> fieldList){
        CacheHelper.instance.saveSomeThingAsString(CACHE_FIELD, fieldList);
    }

    /**
     * Reads only id and name. A missing or empty cache gives a zero-length array, while a
     * JSONException partway leaves the array at full length with null entries from the failing
     * item on.
     */
    public FieldModel[] getFieldArray(){
        String result = CacheHelper.instance.getSomeStringFrom(CACHE_FIELD);
        FieldModel[] fieldList = new FieldModel[0];
        if(!TextUtils.isEmpty(result)){
            try {
                JSONArray array = new JSONArray(result);
                fieldList = new FieldModel[array.length()];
                for(int i=0; i < array.length(); i++){
                    JSONObject itemObject = array.getJSONObject(i);
                    FieldModel fieldModel = new FieldModel();
                    fieldModel.setId(itemObject.getInt("id"));
                    fieldModel.setName(itemObject.getString("name"));
                    fieldList[i] = fieldModel;
                }
            } catch (JSONException e) {
            }
        }
        return fieldList;
    }

    /**
     * 专长
     */
    public List<FieldModel> getFieldList(){
        // Unlike getFieldArray this also reads pid; on a JSONException the list keeps the items
        // parsed before the failure.
        String result = CacheHelper.instance.getSomeStringFrom(CACHE_FIELD);
        List<FieldModel> fieldList = new ArrayList<>();
        if(!TextUtils.isEmpty(result)){
            try {
                JSONArray array = new JSONArray(result);
                for(int i=0; i < array.length(); i++){
                    JSONObject itemObject = array.getJSONObject(i);
                    FieldModel fieldModel = new FieldModel();
                    fieldModel.setId(itemObject.getInt("id"));
                    fieldModel.setName(itemObject.getString("name"));
                    fieldModel.setPid(itemObject.getInt("pid"));
                    fieldList.add(fieldModel);
                }
            } catch (JSONException e) {
            }
        }
        return fieldList;
    }

    /**
     * The last push message parsed by PushHandler; an empty payload leaves the previous value in
     * place.
     */
    public static MessageModel pushMsg;

    private static PushHandler pushHandler;

    /**
     * Both message kinds carry a String in obj; any other what value is ignored.
     */
    public static class PushHandler extends Handler {
        public static final int MSG_TYPE_REG_ID = 1;

        public static final int MSG_TYPE_PUSH_MAIN = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_TYPE_REG_ID:
                    handleDeviceToken((String) msg.obj);
                    break;
                case MSG_TYPE_PUSH_MAIN:
                    String pushMsgJson = (String) msg.obj;
                    if(!TextUtils.isEmpty(pushMsgJson)){
                        pushMsg = JSONUtils.toObject(pushMsgJson, new TypeToken<MessageModel>(){}.getType());
                        // Approval sets status 1, while a refusal sets -100 only if the expert is
                        // not already approved, so a refusal never overwrites an approval. Either
                        // change is written to the expert cache.
                        if(pushMsg.msgType == MessageHelper.TYPE_BE_EXPERT){
                            if(instance.expert != null) {
                                instance.expert.status = 1;
                                UserUtils.cacheExpert(instance.expert);
                            }
                        }else if(pushMsg.msgType == MessageHelper.TYPE_EXPERT_REFUSE){
                            if(instance.expert != null && instance.expert.status != 1) {
                                instance.expert.status = -100;
                                UserUtils.cacheExpert(instance.expert);
                            }
                        }
                    }
                    // Runs even when the payload was empty.
                    MessageHelper.goMainActivity();
                    break;
            }
        }

        private void handleDeviceToken(String deviceToken){
            // instance is null outside the main process or before onCreate has run, and in that
            // case the token is dropped.
            if(ECApplication.instance != null) {
                // Cached so that the next startup can read it back before push registration
                // completes.
                CacheHelper.instance.cacheClientToken(deviceToken);
                ECApplication.instance.appMeta.clientToken = deviceToken;
                ECApplication.instance.postDevice();
            }
        }
    }

    public static PushHandler getPushHandler(){
        // Created on first use and then shared by every caller.
        if(pushHandler == null) pushHandler = new PushHandler();
        return pushHandler;
    }

    private UmengNotificationClickHandler getNotificationClickHandler(){
        if(uMengPushHandler == null) uMengPushHandler = new UMengPushHandler();
        return uMengPushHandler;
    }

    /**
     * Needs a logged-in user and a client token, so it is called from startup, login and token
     * registration, whichever completes the conditions last. isPost limits it to one request at a
     * time; it is reset on a null or "error" response or a failed request, so later calls can retry.
     */
    public void postDevice(){
        if(userMeta.isLogin() && appMeta.clientToken != null && !isPost) {
            isPost = true;
            RetrofitHelper.instance().create(DeviceService.class)
                    .saveDevice(2)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ErrorObserver<FFResponse<String>>(){
                        @Override
                        public void onNext(FFResponse<String> response) {
                            // A successful response leaves isPost true, so later calls send
                            // nothing for the rest of the process.
                            if(response == null || "error".equals(response.status)){
                                isPost = false;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            isPost = false;
                        }
                    });
        }
    }

}

/*
 * Static helpers that keep small user state in CacheHelper's shared preferences: the unread
 * message count, question and expert search history, the cached expert profile, an app-running
 * flag and two tip flags. Each write is committed synchronously. Search keys are chosen by
 * searchType, 0 for questions and any other value for experts. Two helpers restyle and toggle
 * buttons.
 */
package com.ixvira.ec.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.ixvira.ec.R;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.model.FieldModel;
import com.ixvira.ec.utils.StringUtils;
import com.ixvira.mb.commons.utils.CacheHelper;
import com.ixvira.mb.commons.utils.CollectionsUtils;
import com.ixvira.mb.commons.utils.JSONUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserUtils {

    public static final String CACHE_EXPERT_SEARCH = "cache_expert";

    /**
     * Search history key used when searchType is 0.
     */
    public static final String CACHE_QUEStION = "cache_question";

    public static final String CACHE_USER_EXPERT = "cache_user_expert";

    public static final String CACHE_KEY_USER_INFO = "user_info";

    public static final String CACHE_MESSAGE_COUNT = "message_count";

    public static final String CACHE_SHOW_PLAY = "show_play";

    public static final String CACHE_SHOW_EXPERT_PLAY = "show_expert_play";

    static final String CACHE_PUSH_TAG = "palace_push_tag";

    /**
     * 启用按钮
     *
     * @param btn
     *            被设置的button
     */
    public static void enableButton(Button btn) {
        // Only acts on a state change, so an already enabled button keeps its current background.
        if (!btn.isEnabled()) {
            btn.setBackgroundResource(R.drawable.btn_bg);
            btn.setEnabled(true);
        }
    }

    /**
     * 禁用按钮
     *
     * @param btn
     *            被设置的button
     */
    public static void disableButton(Button btn) {
        if (btn.isEnabled()) {
            btn.setBackgroundResource(R.drawable.btn_bg_gray);
            btn.setEnabled(false);
        }
    }

    /**
     * 保存消息数
     */
    public static void cacheMessageCount(int count) {
        SharedPreferences.Editor editor = CacheHelper.instance.sharedPreferences.edit();
        // A zero count removes the key; getMessageCount then falls back to 0, so both read alike.
        if (count == 0) {
            editor.remove(CACHE_MESSAGE_COUNT);
        } else {
            editor.putInt(CACHE_MESSAGE_COUNT, count);
        }

        editor.commit();
    }

    /**
     * 获取消息数
     */
    public static int getMessageCount() {
        return CacheHelper.instance.sharedPreferences.getInt(CACHE_MESSAGE_COUNT, 0);
    }

    /**
     * 获取缓存的搜索历史
     *
     * @param searchType
     *            0 问题搜索 其他 专家搜索
     * @return 历史搜索列表
     */
    public static LinkedList<String> getSearch(int searchType) {
        // searchType 0 reads question history; any other value, such as 1 or -1, reads expert
        // history.
        String cache = CacheHelper.instance.sharedPreferences.getString(
                searchType == 0 ? CACHE_QUEStION : CACHE_EXPERT_SEARCH, "");

        // Returns null, not an empty list, when nothing has been cached for that type.
        return !StringUtils.isEmpty(cache) ? JSONUtils.toObject(cache,
                new TypeToken<LinkedList<String>>() {

                }.getType()) : null;
    }

    /**
     * 缓存搜索历史
     */
    public static void cacheSearch(List<String> history, int searchType) {
        // Stores the list as JSON under the same key getSearch reads, replacing any earlier
        // history.
        CacheHelper.instance.sharedPreferences.edit().putString(
                searchType == 0 ? CACHE_QUEStION : CACHE_EXPERT_SEARCH,
                JSONUtils.toString(history)).commit();
    }

    public static void clearCache(int searchType) {
        CacheHelper.instance.sharedPreferences.edit()
                .remove(searchType == 0 ? CACHE_QUEStION : CACHE_EXPERT_SEARCH).commit();
    }

    public static boolean isAppRunning() {
        // Flag written by runApp and removed by stopApp; reads false when absent.
        return CacheHelper.instance.sharedPreferences.getBoolean("is_app_running", false);
    }

    /**
     * Opens a private preferences file by name, separate from CacheHelper's store.
     */
    private static SharedPreferences getPreferences(Context mContext, String prefName) {
        return mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static void runApp() {
        CacheHelper.instance.sharedPreferences.edit().putBoolean("is_app_running", true).commit();
    }

    public static void stopApp() {
        CacheHelper.instance.sharedPreferences.edit().remove("is_app_running").commit();
    }

    /**
     * 将消息条目减1
     *
     * @return 减1后的消息数
     */
    public static int minusMessage() {
        SharedPreferences sp = CacheHelper.instance.sharedPreferences;

        // Floors at zero: 3 becomes 2, while 0 stays 0 and is still written back as 0.
        int nowCount = sp.getInt(CACHE_MESSAGE_COUNT, 0);
        if (nowCount > 0) {
            nowCount -= 1;
        }

        sp.edit().putInt(CACHE_MESSAGE_COUNT, nowCount).commit();

        return nowCount;
    }

    /**
     * 获取专家信息
     */
    public static ExpertModel getExpert() {
        String str = CacheHelper.instance.sharedPreferences.getString(CACHE_USER_EXPERT,
                "");

        // Returns null when no expert has been cached.
        return StringUtils.isEmpty(str) ? null : JSONUtils.toObject(str,
                    new TypeToken<ExpertModel>() {

                    }.getType());
    }

    /**
     * 缓存专家信息
     *
     * @param expert
     */
    public static void cacheExpert(ExpertModel expert) {
        // expert must not be null. Before saving, the names of fieldList are copied into
        // expert.fields; e.g. fields named "A" and "B" give ["A","B"]. The passed object is
        // changed, and fields is left as it was when fieldList is empty.
        if (!CollectionsUtils.isEmpty(expert.fieldList)) {
            List<String> list = new ArrayList<>();
            for (FieldModel field : expert.fieldList) {
                list.add(field.name);
            }

            expert.fields = list;
        }
        CacheHelper.instance.sharedPreferences.edit()
                .putString(CACHE_USER_EXPERT, JSONUtils.toString(expert))
                .commit();
    }

    public static void removeExpert() {
        CacheHelper.instance.sharedPreferences.edit().remove(CACHE_USER_EXPERT).commit();
    }

    public static boolean isShowTips() {
        // Stays false until cacheShowTips stores true; the expert variant below works the same
        // way.
        return CacheHelper.instance.sharedPreferences.getBoolean(CACHE_SHOW_PLAY, false);
    }

    public static void cacheShowTips() {
        CacheHelper.instance.sharedPreferences.edit().putBoolean(CACHE_SHOW_PLAY, true).commit();
    }

    public static boolean isShowExpertTips() {
        return CacheHelper.instance.sharedPreferences.getBoolean(CACHE_SHOW_EXPERT_PLAY, false);
    }

    public static void cacheShowExpertTips() {
        CacheHelper.instance.sharedPreferences.edit().putBoolean(CACHE_SHOW_EXPERT_PLAY, true).commit();
    }

}

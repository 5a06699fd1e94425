/*
 * Checks how ECApplication restores the cached UserMeta and expert, and the values that UserUtils
 * keeps in CacheHelper's preferences; no server is involved. A fresh start is simulated by calling
 * app.onCreate() again, which reads back whatever CacheHelper saved. The 29- and 31-day login ages
 * bracket the cut after which a cached login is dropped.
 */
package com.ixvira.ec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvira.ec.ECApplication;
import com.ixvira.ec.expert.model.ExpertModel;
import com.ixvira.ec.model.FieldModel;
import com.ixvira.ec.user.model.UserData;
import com.ixvira.mb.commons.UserMeta;
import com.ixvira.mb.commons.utils.CacheHelper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the user jobs rest on: the cached user across starts, and UserUtils' cached values. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    /**
     * An expert user with every field set, so the tests can see which fields survive
     * saveUser(null) and a restart.
     */
    private static UserData wangFang() {
        UserData data = new UserData();
        data.id = 2;
        data.nick = "王芳";
        data.avatar = "http://localhost/hades/upload/avatar-2.png";
        data.sex = 1;
        data.phone = "13800000002";
        data.expert = true;
        return data;
    }

    @Test
    public void aStartRestoresTheCachedUserAndDropsItAfterThirtyDays() {
        ECApplication app = ECApplication.instance;
        assertNotNull(app.userMeta.uuid);
        // Even before any save, the app holds a uuid and a login time from within the last day.
        assertTrue(System.currentTimeMillis() - app.userMeta.loginTime < DAY);
        String uuid = app.userMeta.uuid;
        app.saveUser(wangFang());
        ExpertModel expert = new ExpertModel();
        expert.status = 1;
        expert.title = "执业律师";
        UserUtils.cacheExpert(expert);

        UserMeta cached = CacheHelper.instance.getUserMeta();
        // A login 29 days old is still restored on start, together with the cached expert, and the
        // uuid is unchanged.
        cached.loginTime = System.currentTimeMillis() - 29 * DAY;
        CacheHelper.instance.saveUserMeta(cached);
        app.onCreate();
        assertEquals(2, app.userMeta.userId);
        assertEquals("王芳", app.userMeta.nick);
        assertEquals(uuid, app.userMeta.uuid);
        assertEquals("执业律师", app.expert.title);

        // At 31 days the start drops the user both from memory and from the cache.
        cached.loginTime = System.currentTimeMillis() - 31 * DAY;
        CacheHelper.instance.saveUserMeta(cached);
        app.onCreate();
        assertFalse(app.userMeta.isLogin());
        assertNull(app.userMeta.nick);
        assertFalse(CacheHelper.instance.getUserMeta().isLogin());
    }

    @Test
    public void savingNoUserClearsTheLoginKeepsPhoneAndSexAndTheNextStartDropsTheRest() {
        ECApplication app = ECApplication.instance;
        app.saveUser(wangFang());
        // Saving null clears the login, nick and avatar and sets loginTime to 0, but the cache
        // still holds phone and sex.
        app.saveUser(null);
        UserMeta cached = CacheHelper.instance.getUserMeta();
        assertFalse(cached.isLogin());
        assertNull(cached.nick);
        assertNull(cached.avatar);
        assertEquals(0, cached.loginTime);
        assertEquals("13800000002", cached.phone);
        assertEquals(1, cached.sex);

        // The next start does not restore those leftovers: phone is back to null and sex to 0.
        app.onCreate();
        assertNull(app.userMeta.phone);
        assertEquals(0, app.userMeta.sex);
    }

    @Test
    public void messageCountNeverDropsBelowZeroAndSearchHistoryIsKeptPerKind() {
        assertEquals(0, UserUtils.getMessageCount());
        // Decreasing from 0 stays at 0; from 2 it gives 1.
        assertEquals(0, UserUtils.minusMessage());
        UserUtils.cacheMessageCount(2);
        assertEquals(1, UserUtils.minusMessage());
        assertEquals(1, UserUtils.getMessageCount());
        UserUtils.cacheMessageCount(0);
        // Caching a count of 0 removes the key rather than storing 0.
        assertFalse(CacheHelper.instance.sharedPreferences.contains(UserUtils.CACHE_MESSAGE_COUNT));

        assertNull(UserUtils.getSearch(0));
        UserUtils.cacheSearch(Arrays.asList("理财", "失眠"), 0);
        UserUtils.cacheSearch(Collections.singletonList("律师"), 1);
        assertEquals(Arrays.asList("理财", "失眠"), UserUtils.getSearch(0));
        // Kind 2 reads back kind 1's list, so kinds 1 and 2 share one slot while kind 0 has its
        // own.
        assertEquals(Collections.singletonList("律师"), UserUtils.getSearch(2));
        UserUtils.clearCache(0);
        assertNull(UserUtils.getSearch(0));

        ExpertModel expert = new ExpertModel();
        FieldModel field = new FieldModel();
        field.name = "婚姻家庭";
        expert.fieldList = Collections.singletonList(field);
        UserUtils.cacheExpert(expert);
        // The cached expert keeps its field models as a list of their names.
        assertEquals(Collections.singletonList("婚姻家庭"), UserUtils.getExpert().fields);
        assertEquals(Collections.singletonList("律师"), UserUtils.getSearch(1));
        UserUtils.removeExpert();
        assertNull(UserUtils.getExpert());
    }
}

/*
 * Checks that AppInfo.isMineApp accepts this app's context but not one reporting another package,
 * and that DiskLruCacheUtil returns bytes cached under a hashed key.
 */
package com.obrinor.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void isMineAppOnlyForThisApp() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(AppInfo.isMineApp(app));
        // Only getPackageName is overridden, so the false result comes from the package name
        // alone.
        assertFalse(AppInfo.isMineApp(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.other.app";
            }
        }));
    }

    @Test
    public void responsesCachedOnDiskComeBack() throws Exception {
        String key = DiskLruCacheUtil.hashKeyForDisk("v3/feed/list{cursor:0}");
        // The key is empty at first, so a miss gives null rather than an empty array.
        assertNull(DiskLruCacheUtil.getCache(key));
        DiskLruCacheUtil.cacheData(key, "{\"code\":0}".getBytes("UTF-8"));
        assertArrayEquals("{\"code\":0}".getBytes("UTF-8"), DiskLruCacheUtil.getCache(key));
    }
}

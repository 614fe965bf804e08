/*
 * Declares a contract with a single no-argument method, clearCache, that returns nothing.
 */
package com.obrinor.app.component.invoke.cache;

public interface ICacheCleaner {
    void clearCache();
}

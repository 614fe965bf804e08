/*
 * Declares a strategy contract that takes a folder File and returns a boolean from
 * operateCacheFile.
 */
package com.obrinor.app.component.invoke.cache;

import java.io.File;

public interface IOperateCacheFileStrategy {
    public boolean operateCacheFile(File folder);
}

/*
 * Declares a strategy contract that turns a cache path string into a list of Files.
 */
package com.obrinor.app.component.invoke.cache;

import java.io.File;
import java.util.List;

public interface ISeparatorCacheStrategy {
    public List<File> separatorCacheFile(String cachePath);
}

/*
 * Operate strategy that removes each selected cache entry through FileUtils.deleteDir and returns
 * its result.
 */
package com.obrinor.app.component.service.cache;

import com.obrinor.app.component.invoke.cache.IOperateCacheFileStrategy;
import com.obrinor.app.utils.FileUtils;

import java.io.File;

/**
 * 删除缓存文件
 */
public class DeleteCacheFileStrategy implements IOperateCacheFileStrategy {
	
	@Override
	public boolean operateCacheFile(File file) {
		return FileUtils.deleteDir(file);
	}
}

/*
 * Runs one cache clean-up pass: a separator strategy picks files under cacheDir, and an operate
 * strategy handles each picked file. CacheManager builds one instance per config entry and calls
 * clearCache from a background thread.
 */
package com.obrinor.app.component.service.cache;

import com.obrinor.app.component.invoke.cache.ICacheCleaner;
import com.obrinor.app.component.invoke.cache.IOperateCacheFileStrategy;
import com.obrinor.app.component.invoke.cache.ISeparatorCacheStrategy;

import java.io.File;
import java.util.List;

/**
 * 缓存清理者
 */
public class CacheCleaner implements ICacheCleaner {
	
	private ISeparatorCacheStrategy listStrategy;  //拆分缓存文件的策略
	private IOperateCacheFileStrategy fileStrategy;  //操作缓存文件的策略
	private String cacheDir;
	
	public CacheCleaner(ISeparatorCacheStrategy listStrategy,IOperateCacheFileStrategy fileStrategy,String cacheDir){
		this.listStrategy = listStrategy;
		this.fileStrategy = fileStrategy;
		this.cacheDir = cacheDir;
	}
	
	@Override
	public void clearCache() {
		//将缓存分类出来
		List<File> files = listStrategy.separatorCacheFile(cacheDir);
		//判断分类出来的缓存是否需要删除
		if(files != null && files.size() > 0){
			// The operate strategy's boolean result is ignored, so a false return on one file does
			// not stop the loop.
			for(File f : files){
				fileStrategy.operateCacheFile(f);
			}
		}
	}

}

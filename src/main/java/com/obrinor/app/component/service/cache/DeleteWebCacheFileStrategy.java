/*
 * Operate strategy that deletes the WebView databases through the application, then deletes the
 * given file with FileUtils.deleteDir.
 */
package com.obrinor.app.component.service.cache;

import com.obrinor.app.IApplication;
import com.obrinor.app.component.invoke.cache.IOperateCacheFileStrategy;
import com.obrinor.app.utils.FileUtils;

import java.io.File;

/**
 * 删除网页缓存文件
 */
public class DeleteWebCacheFileStrategy implements IOperateCacheFileStrategy {

	@Override
	public boolean operateCacheFile(File file) {
		// 删除网页缓存数据库
		try{
			// Failures here are only printed, so the file deletion below still runs.
			IApplication.getInstance().deleteDatabase("webview.db");
			IApplication.getInstance().deleteDatabase("webviewCache.db");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return FileUtils.deleteDir(file);
	}

}

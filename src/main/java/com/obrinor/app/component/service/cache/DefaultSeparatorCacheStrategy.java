/*
 * Selects files to trim from a cache directory. When it holds more than video_cache_max_size
 * entries, the result is every entry after the first video_cache_limit_size in
 * FileUtils.sortFileList order; otherwise null.
 */
package com.obrinor.app.component.service.cache;

import com.obrinor.app.component.invoke.cache.ISeparatorCacheStrategy;
import com.obrinor.app.utils.FileUtils;
import com.obrinor.app.utils.SystemConfig;

import java.io.File;
import java.util.List;

/**
 * 默认视频的清理策略
 */
public class DefaultSeparatorCacheStrategy implements ISeparatorCacheStrategy {

	@Override
	public List<File> separatorCacheFile(String fileDir) {
		//定义所有文件集合
		List<File> list = null;
		File baseDir = new File(fileDir);
		if(baseDir.exists()){
			if(baseDir.isFile()){
				// A path that is a file is rejected with an exception, not a null result.
				throw new RuntimeException("需清理的路径为文件");
			}
			File[] files = baseDir.listFiles();
			//获取文件夹下的文件个数，判断是否需要清理
			int length = files.length;
			int maxSize = SystemConfig.getIntPorperty("video_cache_max_size");  //最大文件数
			// Example: max 100, limit 80 and 120 entries give subList(80, 120), which is 40 files.
			int limitSize = SystemConfig.getIntPorperty("video_cache_limit_size");  //清理后虚剩下的数量（警戒线）
			//大于最大文件数，需要处理
			if(length > maxSize){
				//按照修改日期排序，排好序后取第limitSize个之后的文件
				list = FileUtils.sortFileList(files).subList(limitSize, length);
			}
		}
		return list;
	}
}

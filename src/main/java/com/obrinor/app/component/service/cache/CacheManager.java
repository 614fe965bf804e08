/*
 * Reads the class_cache list from SystemConfig, builds a CacheCleaner for each entry by
 * reflection, and keeps them in a static list that clear runs on a new thread. init must run
 * before clear, or clear finds no cleaners.
 */
package com.obrinor.app.component.service.cache;

import android.content.Context;

import com.obrinor.app.component.invoke.cache.IOperateCacheFileStrategy;
import com.obrinor.app.component.invoke.cache.ISeparatorCacheStrategy;
import com.obrinor.app.utils.SystemConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存管理类
 * 
 * 负责加载配置文件、生成缓存清理实例，并将缓存清理实例全部放入清理队列中
 */
public class CacheManager {
	
	private static List<CacheCleaner> cleaners;
	
	private static boolean isInit = false;
	
	/**
	 * 初始化缓存管理器
	 * @param isClear 是否马上执行清理的动作
	 * @throws Exception
	 */
	public static void init(Context context,boolean isClear) throws Exception {
		//初始化配置文件
		if(!SystemConfig.isInited()){
			SystemConfig.init(context);
		}
		List<String> cacheConfig = SystemConfig.getPorpertiesForList("class_cache");
		if(cacheConfig != null && cacheConfig.size() != 0){
			// The list is created once and only grows, so each init call appends a new cleaner for
			// every entry.
			if(cleaners == null){
				cleaners = new ArrayList<CacheCleaner>();
			}
			//读取系统配置中的缓存策略，并初始化其对象
			for(String config : cacheConfig){
				//根据命名规则，解析出需要的类
				cleaners.add(createCleanerByString(config));
			}
			if(isClear){
				clear();
			}
		}
	}
	
	/**
	 * 执行清理的动作
	 */
	public static void clear(){
		// Cleaning runs on a new thread, so clear returns at once, and each call starts another
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(cleaners != null && cleaners.size() > 0){
					for(CacheCleaner cleaner : cleaners){
						cleaner.clearCache();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 利用反射技术，将配置文件中的类实例化
	 * @param config
	 */
	private static CacheCleaner createCleanerByString(String config) throws Exception {
		// Each entry reads "separatorClass,operateClass,cacheDir". An entry with fewer than three
		// comma-separated parts throws ArrayIndexOutOfBoundsException, which init passes on.
		String listStrategyStr = config.split(",")[0];
		String operateStrategyStr = config.split(",")[1];
		String cacheDir = config.split(",")[2];
		//如果是以.打头，表示全路径为图有包地址+.
		if(listStrategyStr.startsWith(".")){
			// A leading dot marks a short name: with class_base_package "p", ".X" becomes "p.X".
			listStrategyStr = SystemConfig.getPorperty("class_base_package") + listStrategyStr;
		}
		if(operateStrategyStr.startsWith(".")){
			operateStrategyStr = SystemConfig.getPorperty("class_base_package") + operateStrategyStr;
		}
		// newInstance needs a public no-argument constructor, and the cast fails if the class
		// lacks the expected interface. Any such failure leaves init with the cleaners added
		// before it.
		ISeparatorCacheStrategy listStrategy = (ISeparatorCacheStrategy)Class.forName(listStrategyStr).newInstance();
		IOperateCacheFileStrategy operateStrategy = (IOperateCacheFileStrategy)Class.forName(operateStrategyStr).newInstance();
		return new CacheCleaner(listStrategy,operateStrategy, cacheDir);
	}
}

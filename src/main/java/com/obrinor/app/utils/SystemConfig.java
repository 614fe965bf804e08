/*
 * Loads SystemConfig.properties from the app assets into a static map when init runs, then serves
 * values as strings, numbers, booleans or lists matched by prefix. Every getter throws unless init
 * has succeeded, while isInited just reports the state.
 */
package com.obrinor.app.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 系统 配置
 */
public class SystemConfig {
	
	private static boolean isInited = false;
	
	private static Map<String, String> originalConfig;
	
	/**
	 * Cache of prefix lists keyed by the lower-cased prefix, created on the first list lookup.
	 */
	private static Map<String, Object> configs;
	
	public static String getPorperty(String key) {
		if (!isInited) {
			throw new RuntimeException("SystemConfig is not inited!");
		}
		if (originalConfig == null || originalConfig.size() == 0) {
			return null;
		}
		return originalConfig.get(key);
	}
	
	public static int getIntPorperty(String key) {
		// A missing key gives null, which Integer.valueOf rejects with NumberFormatException.
		return Integer.valueOf(getPorperty(key));
	}
	
	public static float getFloatPorperty(String key) {
		return Float.valueOf(getPorperty(key));
	}
	
	public static boolean getBooleanPorperty(String key) {
		String value = getPorperty(key);
		value = value.toLowerCase().trim();
		// Case and surrounding spaces are ignored, so " TRUE " gives true; any other value gives
		// false.
		return "true".equals(value);
	}
	
	public static List<String> getPorpertiesForList(String prefix) {
		if (!isInited) {
			throw new RuntimeException("SystemConfig is not inited!");
		}
		prefix = prefix.toLowerCase();
		List<String> list = null;
		if (originalConfig == null || originalConfig.size() == 0) {
			return null;
		}
	
		if (configs != null) {
			list = (List<String>) configs.get(prefix);
		} else {
			initConfigs();
		}
		
		if (list == null) {
			Set<Map.Entry<String, String>> set = originalConfig.entrySet();
			for (Map.Entry<String, String> e : set) {
				String key = e.getKey();
				key = key.toLowerCase();
				// Matching ignores case on both sides: prefix "Host" collects the values of
				// "host.a" and "HOST_B", in HashMap iteration order.
				if (key.startsWith(prefix)) {
					if (list == null) {
						list = new ArrayList<String>();
					}
					list.add(e.getValue());
				}
			}
			// A prefix with no match stores null, which looks the same as an absent entry, so that
			// lookup rescans the map on each call.
			configs.put(prefix, list);
		}
		return list;
	}
	
	public static void init(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open("SystemConfig.properties");
			Properties prop = new Properties();
			prop.load(in);
			Set<String> set = prop.stringPropertyNames();
			// An empty file returns early with isInited still false, so later getters throw as if
			// nothing was loaded.
			if (set.size() == 0) {
				return;
			}
			originalConfig = new HashMap<String, String>();
			for(String name : set) {
				String value = prop.getProperty(name);
				originalConfig.put(name, value);
			}
			isInited = true;
		} catch (IOException e) {
			isInited = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private static void initConfigs() {
		if (configs == null) {
			configs = new HashMap<String, Object>();
		}
	}
	
	public static boolean isInited() {
		return isInited;
	}
}

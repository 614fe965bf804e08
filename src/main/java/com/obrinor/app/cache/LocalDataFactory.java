package com.obrinor.app.cache;

/**本地数据管理工厂
 */
public class LocalDataFactory {

    /**
     * DB: 数据库，保存登录用户; SP: SharedPreferences，简单类型; CACHE: 文件，缓存对象
     */
    public enum LocalDataType {
        DB, SP, CACHE
    }

    /**
     * Managers hold no state of their own (the stores are the database, the preferences and the
     * files), so each call returns a new one.
     */
    public static IDataManager getManager(LocalDataType type) {
        switch (type) {
            case DB:
                return new DBManager();
            case SP:
                return new SPManager();
            default:
                return new FileCacheManager();
        }
    }
}

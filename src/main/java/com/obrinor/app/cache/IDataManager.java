/*
 * Generic key-value store contract: values of type T are written, read and removed by string key.
 */
package com.obrinor.app.cache;

/**数据管理接口
 */
public interface IDataManager<T> {
    void put(String key, T value);
    void delete(String key);
    void update(String key, T value);
    T find(String key);
    T find(String key, Class<T> clz);
    void clear();
}

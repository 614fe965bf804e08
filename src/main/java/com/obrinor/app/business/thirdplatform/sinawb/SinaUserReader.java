/*
 * Stores, reads and removes one SinaUser in the cache-type local data manager, always under the
 * same fixed key, so each set replaces the previous user.
 */
package com.obrinor.app.business.thirdplatform.sinawb;

import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.SinaUser;

public class SinaUserReader {


    public static SinaUser getSinaUser() {
        // Returns whatever find gives for the key, cast to SinaUser.
        return (SinaUser) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_sinauser");
    }

    public static void setSinaUser(SinaUser sinaUser) {
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_sinauser", sinaUser);
    }

    public static void deleteSinaUser() {
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).delete("obj_sinauser");
    }


}

/*
 * Stores publishing drafts as per-user lists in the CACHE local data store, one list per draft
 * type. Each method loads the logged-in user from the DB store and builds the key from a type
 * prefix, the type number and the user id. With no user, or with a type other than 1, 2 or 3,
 * reads return null and writes and deletes do nothing.
 */
package com.obrinor.app.utils;

import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.PublishDraftBean;

import java.util.ArrayList;
import java.util.List;

public class DraftUtil {

    /**
     * 获取最近的一次publishbean数据
     */
    public static PublishDraftBean getRecentPushlishDraft(int type) {
        List<PublishDraftBean> list = getPushlishDrafts(type);
        // The last element is the most recent one, because putPushlishDrafts appends to the end.
        return (list != null && list.size() > 0) ? list.get(list.size() - 1) : null;
    }

    /**
     * 根据type和uid获取list
     *
     * @param type
     * @return
     */
    public static List<PublishDraftBean> getPushlishDrafts(int type) {
        List<PublishDraftBean> list = null;
        LoginUser user = (LoginUser) LocalDataFactory.getManager(
                LocalDataFactory.LocalDataType.DB)
                .find("db_login_user", LoginUser.class);
        if (user != null) {
            String id = null;
            if (type == 2) {
                // For example, type 2 and user id 42 give the key db_video242.
                id = "db_video" + type + user.getId();
            } else if (type == 1) {
                id = "db_pic" + type + user.getId();
            } else if (type == 3) {
                id = "db_article" + type + user.getId();
            }

            if (id != null) {
                // The stored object is cast to a list without checking its element type.
                list = (List<PublishDraftBean>) LocalDataFactory
                        .getManager(LocalDataFactory.LocalDataType.CACHE)
                        .find(id);
            }
        }
        return list;
    }

    /**
     * 将数据存到缓存
     */
    public static void putPushlishDrafts(int type, PublishDraftBean bean) {
        //获取当前登录的用户id
        LoginUser user = (LoginUser) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).find("db_login_user", LoginUser.class);
        if (user != null) {
            //获取发布数据
            List<PublishDraftBean> list = getPushlishDrafts(type);
            // The whole list is loaded, extended and stored again, so adding the same bean twice
            // stores it twice.
            list = list != null ? list : new ArrayList<PublishDraftBean>();
            //添加至list
            list.add(bean);
            //根据type拼接缓存key
            String id = null;
            if (type == 2) {
                id = "db_video" + type + user.getId();
            } else if (type == 1) {
                id = "db_pic" + type + user.getId();
            } else if (type == 3) {
                id = "db_article" + type + user.getId();
            }
            //将list添加至缓存
            if (id != null) {
                LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put(id, list);
            }
        }
    }


    public static void clearPublisDraft(int type) {
        //获取当前登录的用户id
        LoginUser user = (LoginUser) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).find("db_login_user", LoginUser.class);
        if (user != null) {
            String id = null;
            if (type == 2) {
                id = "db_video" + type + user.getId();
            } else if (type == 1) {
                id = "db_pic" + type + user.getId();
            } else if (type == 3) {
                id = "db_article" + type + user.getId();
            }
            if (id != null) {
                // Deletes the whole list for the type, not a single draft.
                LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).delete(id);
            }
        }
    }

}

/*
 * Stores three kinds of per-user history in the local cache manager: search keywords, topics and
 * recent contacts. Keyword and topic keys are built from the logged-in user's id, and contact keys
 * from a passed userId. The readers sort newest first by timestamp. The writers read the current
 * list, change it and put it back, so sorting happens on each read, not on save. cacheManager is
 * created lazily and shared by the keyword and topic methods, while saveContact fetches a manager
 * directly on each call.
 */
package com.obrinor.app.business.search;

import com.obrinor.app.IApplication;
import com.obrinor.app.business.publish.model.ContactPageModel;
import com.obrinor.app.business.publish.model.ContactUserModel;
import com.obrinor.app.cache.IDataManager;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.search.SearchKeyword;
import com.obrinor.app.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryUtils {

    /**
     * Created on first use by whichever keyword or topic method runs first.
     */
    private static IDataManager cacheManager;

    public static void addSearchKeyword(String keyword){
        List<SearchKeyword> historyKeywords = getSearchHistory();
        // The new entry is stamped with the current time, which decides its place when the list is
        // next sorted.
        SearchKeyword searchKeyword = new SearchKeyword(keyword, System.currentTimeMillis());
        //历史里已有相同的keyword时覆盖原记录，以更新时间和排序
        int index = historyKeywords.indexOf(searchKeyword);
        if(index >= 0){
            historyKeywords.set(index, searchKeyword);
        }else{
            historyKeywords.add(searchKeyword);
        }
        saveNativeSearchHistory(historyKeywords);
    }

    public static SearchKeyword removeSearchKeyword(SearchKeyword keyword){
        SearchKeyword newKeyword = null;
        List<SearchKeyword> historyKeywords = getSearchHistory();
        // The list is newest first, so index 3 is the entry just past the three shown. For
        // example, with A..E, removing B returns D, which then sits at index 2. With three or
        // fewer entries the result is null.
        if(historyKeywords.size() > 3){
            newKeyword = historyKeywords.get(3);
        }
        // If keyword is not in the list, nothing is removed, but the list is still saved.
        historyKeywords.remove(keyword);
        saveNativeSearchHistory(historyKeywords);
        return newKeyword;
    }

    public static List<SearchKeyword> getSearchHistory(){
        List<SearchKeyword> historyKeywords = null;
        if(cacheManager == null){
            cacheManager = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE);
        }

        // Returns null instead of an empty list when there is no application instance or logged-in
        // user.
        if(IApplication.getInstance() == null || IApplication.getInstance().getLoginUser() == null){
            return historyKeywords;
        }
        // Prefixing the user id keeps each user's history under its own key.
        String key = IApplication.getInstance().getLoginUser().getId() + "obj_searchhistory";
        if(cacheManager.find(key) != null){
            historyKeywords = (List<SearchKeyword>) cacheManager.find(key);
        }

        if(historyKeywords == null){
            historyKeywords = new ArrayList<SearchKeyword>();
        }
        // Sorts newest first. signum keeps the sign of the long time gap: a 3,000,000,000 ms gap
        // cast straight to int would become -1,294,967,296 and flip the order.
        Collections.sort(historyKeywords, new Comparator<SearchKeyword>() {
            @Override
            public int compare(SearchKeyword lhs, SearchKeyword rhs) {
                return (int) Math.signum(rhs.getTime() - lhs.getTime());
            }
        });
        return historyKeywords;
    }

    /***
     * 保存搜索历史
     * @param lsSearchHistory 要保存的搜索历史list
     */
    public static void saveNativeSearchHistory(List<SearchKeyword> lsSearchHistory){
        if(lsSearchHistory == null){
            return;
        }

        if(cacheManager == null){
            cacheManager = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE);
        }

        String key = IApplication.getInstance().getLoginUser().getId() + "obj_searchhistory";
        cacheManager.delete(key);

        cacheManager.put(key, lsSearchHistory);
    }

    /***
     * 保存历史话题
     * @param lsSearchHistory 要保存的话题list
     */
    public static void saveTopics(List<Topic> lsSearchHistory){
        if(lsSearchHistory == null){
            return;
        }

        if(cacheManager == null){
            cacheManager = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE);
        }

        String key = IApplication.getInstance().getLoginUser().getId() + "obj_history_topics";

        cacheManager.put(key, lsSearchHistory);
    }

    /**
     * Returns the stored topics newest first by historyTime, or an empty list when nothing is
     * cached.
     */
    public static List<Topic> getTopicHistory(){
        if(cacheManager == null){
            cacheManager = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE);
        }

        String key = IApplication.getInstance().getLoginUser().getId() + "obj_history_topics";

        List<Topic> historyTopics = null;
        if(cacheManager.find(key) != null){
            historyTopics = (List<Topic>) cacheManager.find(key);
        }

        if(historyTopics == null){
            historyTopics = new ArrayList<Topic>();
        }
        Collections.sort(historyTopics, new Comparator<Topic>() {
            @Override
            public int compare(Topic lhs, Topic rhs) {
                return (int) Math.signum(rhs.historyTime - lhs.historyTime);
            }
        });
        return historyTopics;
    }

    public static void addTopics(List<Topic> rtopics){
        if(rtopics == null || rtopics.isEmpty()){
            return;
        }
        // Copies the caller's list so the copy can be changed, but the Topic objects are shared,
        // and their historyTime is set in the caller's objects too.
        List<Topic> topics = new ArrayList<Topic>(rtopics);
        List<Topic> historyTopics = getTopicHistory();
        List<Topic> repeatList = new ArrayList<Topic>();
        for(Topic topic : topics){
            // All topics of one call get nearly the same time. Ones already in history are removed
            // and re-added at the front.
            topic.historyTime = System.currentTimeMillis();
            // contains uses Topic.equals to find entries already in history.
            if(historyTopics.contains(topic)){
                repeatList.add(topic);
            }
        }
        if(!repeatList.isEmpty()){
            historyTopics.removeAll(repeatList);
        }
        // New topics go to the front in the caller's order, ahead of the remaining older ones.
        historyTopics.addAll(0, topics);

        int len = historyTopics.size();
        // Caps the list at 10 by removing from the end. For example, 13 entries lose their last
        // 3.
        if(len > 10){
            for(int i = 0; i < len - 10; i++){
                historyTopics.remove(historyTopics.size() - 1);
            }
        }
        saveTopics(historyTopics);
    }

    /**
     * Prepends each given contact not already stored under obj_recent_contact plus userId, keeps
     * the first 10, and saves the result. Each contact is inserted at index 0, so input [X, Y] on
     * stored [A] gives [Y, X, A]. If the input is null or empty, or the cached value is not a
     * List, nothing is saved.
     */
    public static void saveContact(List<Object> saveContactList, long userId){
        Object data = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_recent_contact" + userId);
        if (data == null){
            data = new ArrayList<Object>();
        }
        if(data instanceof List && saveContactList != null && saveContactList.size() > 0){
            List<Object> datas = (List<Object>)data;
            for (Object contact : saveContactList){
                if (!conatins(datas, contact)){
                    datas.add(0, contact);
                }
            }
            if(datas.size() > 10){
                // Clearing the subList view trims the stored list in place down to its 10 front
                // entries.
                datas.subList(10, datas.size()).clear();
            }
            Logger.d("lll", "保存最近联系人到本地，size：" + datas.size());
            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_recent_contact" +userId, datas);
        }
    }

    /**
     * Compares by number only: getUname for ContactUserModel and getId for ContactPageModel. As a
     * side effect, the passed object's alpha is set to "*" before the search, so saved contacts
     * carry "*".
     */
    public static boolean conatins(List<Object> data, Object object){
        long id = -1;
        if (object instanceof ContactUserModel){
            ContactUserModel userModel = (ContactUserModel)object;
            id = userModel.getUname();
            userModel.alpha = "*";
        }else if (object instanceof ContactPageModel){
            ContactPageModel contactPageModel = (ContactPageModel)object;
            id = contactPageModel.getId();
            contactPageModel.alpha = "*";
        }
        for (Object item: data){
            if (item instanceof ContactUserModel){
                ContactUserModel userModel = (ContactUserModel)item;
                if (userModel.getUname() == id){
                    return true;
                }
            }else if(item instanceof ContactPageModel){
                ContactPageModel contactPageModel = (ContactPageModel)item;
                if (contactPageModel.getId() == id){
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Replaces a network load with a local filter over a preloaded list of contact users and public
 * pages. The constructor groups the list into a map keyed by each item's alpha value. onLoad
 * converts the "keyword" from the layout's parameter map to pinyin and picks the group matching
 * its first character, or "#" if that character is not an ASCII letter. It keeps the items in that
 * group whose pinYin contains the keyword and gives them to the adapter as a SearchResult.
 */
package com.obrinor.app.business.search;

import android.text.TextUtils;

import com.obrinor.app.business.publish.model.ContactPageModel;
import com.obrinor.app.business.publish.model.ContactUserModel;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.model.search.SearchResult;
import com.obrinor.app.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 朋友圈艾特功能，搜索通讯录(好友、公共主页)
 */
public class SearchAtContactCustomLoadPolicy implements PageRecyclerLayout.CustomLoadPolicyListener {

    /**
     * Only consecutive items with equal alpha are grouped together, so the list is expected to be
     * sorted by alpha.
     */
    private List srcDatas;
    private PageRecyclerLayout pageRecyclerLayout;
    /**
     * Maps an alpha value to the items in its group. It stays null when no source list was given,
     * and onLoad then finds no matches.
     */
    private Map<String, List> groupDatas;

    public SearchAtContactCustomLoadPolicy(PageRecyclerLayout pageRecyclerLayout, List datas) {
        this.srcDatas = datas;
        this.pageRecyclerLayout = pageRecyclerLayout;
        handleGroupDatas();
    }

    /**
     * Groups consecutive runs. For alphas A, A, B the map becomes {A: [item1, item2], B: [item3]}.
     * If a later run repeats an alpha, put replaces the earlier group.
     */
    private void handleGroupDatas() {
        if (srcDatas != null) {
            groupDatas = new HashMap<>();
            // Starts as "", so an item whose alpha is also "" joins a new group keyed "". Objects
            // of other types have a null alpha and always start a new run.
            String lastAlpha = "";
            List childDatas = null;
            for (Object obj : srcDatas) {
                String alpha = null;
                if (obj instanceof ContactUserModel) {
                    ContactUserModel u = (ContactUserModel) obj;
                    alpha = u.alpha;
                } else if (obj instanceof ContactPageModel) {
                    ContactPageModel p = (ContactPageModel) obj;
                    alpha = p.alpha;
                }
                if (TextUtils.equals(lastAlpha, alpha)) {
                    if (childDatas == null) childDatas = new ArrayList<>();
                    childDatas.add(obj);
                } else {
                    if (childDatas != null) {
                        groupDatas.put(lastAlpha, childDatas);
                    }
                    lastAlpha = alpha;
                    childDatas = new ArrayList<>();
                    childDatas.add(obj);
                }
            }
            // Saves the last run, which the loop never saves because no later alpha change follows
            // it.
            if (childDatas != null) {
                groupDatas.put(lastAlpha, childDatas);
            }
        }
    }

    @Override
    public void onLoad(BaseRecyclerViewAdapter adapter) {
        // "keyword" is the entry that SingleSearchResultFag.onSearch puts into this layout's map.
        String keyword = (String) pageRecyclerLayout.getMap().get("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            // Converts the keyword to pinyin so that Chinese input can match the pinYin fields of
            // the items.
            keyword = HanziToPinyin.getPinYin(keyword, false);
            List keyObjs = null;
            // Codes 65 to 90 and 97 to 122 are ASCII A–Z and a–z. For example "zhang" looks up the
            // group keyed "z" with that exact case, and "3a" looks up "#".
            if ((keyword.charAt(0) > 64 && keyword.charAt(0) < 91) || (keyword.charAt(0) > 96 && keyword.charAt(0) < 123)) {//字母
                keyObjs = groupDatas != null ? groupDatas.get(String.valueOf(keyword.charAt(0))) : null;
            } else {
                keyObjs = groupDatas != null ? groupDatas.get("#") : null;
            }

            SearchResult searchResult = new SearchResult();
            List users = null;
            if (keyObjs != null) {
                for (Object obj : keyObjs) {
                    if (obj instanceof ContactUserModel) {
                        ContactUserModel u = (ContactUserModel) obj;
                        // A plain substring match on pinYin. Users and pages both go into one
                        // list, which is stored as the result's users.
                        if (u.pinYin.contains(keyword)) {
                            if (users == null) users = new ArrayList<>();
                            users.add(u);
                        }
                    } else if (obj instanceof ContactPageModel) {
                        ContactPageModel p = (ContactPageModel) obj;
                        if (p.pinYin.contains(keyword)) {
                            if (users == null) users = new ArrayList<>();
                            users.add(p);
                        }
                    }
                }
            }
            // With no match the adapter still receives a result, with a count of 0 and a null user
            // list. An empty keyword skips setData entirely.
            searchResult.setUserCount(users != null ? users.size() : 0);
            searchResult.setUsers(users);
            adapter.setData(searchResult);
        }
    }
}

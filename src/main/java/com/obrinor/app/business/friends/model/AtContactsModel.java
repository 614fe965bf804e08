/*
 * Searchable contact record that adds display and profile fields to ISearchBean, plus a flag for
 * search mode.
 */
package com.obrinor.app.business.friends.model;

import com.obrinor.app.model.search.ISearchBean;

public class AtContactsModel extends ISearchBean {

    public String name;
    public String nickname;
    public String headPhoto;
    public int status;
    public int sex;
    public String alpha;

    public boolean isSearch;


}

/*
 * Holds a friend response as two SinaFriends lists, freshUsers and obrinorUsers. It implements the
 * BaseListBean counting and merging hooks, so responses can be summed and joined into one object.
 */
package com.obrinor.app.model.friends;

import com.obrinor.app.model.BaseListBean;

import java.util.ArrayList;

/**
 * 返回list
 * 
 * 
 */
public class RespFriends extends BaseListBean {

	public ArrayList<SinaFriends> freshUsers;
	public ArrayList<SinaFriends> obrinorUsers;

	@Override
	public int getListCount() {
		// Adds both list sizes and treats a null list as empty. For example, 3 fresh and 5 obrinor
		// users give 8.
		int count = 0;
		if (freshUsers != null) {
			count += freshUsers.size();
		}

		if (obrinorUsers != null) {
			count += obrinorUsers.size();
		}
		return count;
	}

	@Override
	public void addAll(BaseListBean listBean) {
		// Ignores null and anything that is not a RespFriends. When a local list is null, it takes
		// the incoming list object itself, so both beans then share that list.
		if (listBean != null && listBean instanceof RespFriends) {
			RespFriends objBean = (RespFriends) listBean;
			if (objBean.freshUsers != null) {
				if (freshUsers != null)
					freshUsers.addAll(objBean.freshUsers);
				else
					freshUsers = objBean.freshUsers;
			}
			if (objBean.obrinorUsers != null) {
				if (obrinorUsers != null)
					obrinorUsers.addAll(objBean.obrinorUsers);
				else
					obrinorUsers = objBean.obrinorUsers;
			}
		}
	}

	@Override
	public void addAll(int index, BaseListBean listBean) {
		// Uses one index for both lists, so it must lie between 0 and the size of each non-null
		// local list, or List.addAll throws IndexOutOfBoundsException. When a local list is null,
		// it adopts the incoming list and the index is not used.
		if (listBean != null && listBean instanceof RespFriends) {
			RespFriends objBean = (RespFriends) listBean;
			if (objBean.freshUsers != null) {
				if (freshUsers != null)
					freshUsers.addAll(index, objBean.freshUsers);
				else
					freshUsers = objBean.freshUsers;
			}
			if (objBean.obrinorUsers != null) {
				if (obrinorUsers != null)
					obrinorUsers.addAll(index, objBean.obrinorUsers);
				else
					obrinorUsers = objBean.obrinorUsers;
			}
		}
	}

}

/*
 * Shows the page-search screen: a search field that opens search in mode 2, tagged with this
 * class's TAG, above a PublicPageFragment of type 4 that lists recommended pages. If the first
 * load brings no data, the list area and its notice are hidden and outer scrolling is disabled.
 * Clicks on search results come back over EventBus, registered in onCreate, and are accepted only
 * when their fromTag matches TAG.
 */
package com.obrinor.app.business.friends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.homepage.PublicPageFragment;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.event.SearchResultItemEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.Constant;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public class SearchPagesFragment extends BaseFragment {

    private static final String TAG = SearchPagesFragment.class.getSimpleName();
    /**
     * The search field is the only view this listener is attached to.
     */
    private View.OnClickListener onclk         = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == searchTv) {
                UIHelper.goSearch(activity, 2, TAG);
            }
        }
    };
    private TextView             searchTv;
    private ScrollableLayout     scrollableLayout;
    private PublicPageFragment fragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_pages_search, container, false);
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(final View view) {
        searchTv = (TextView) view.findViewById(R.id.friends_edt_search);
        scrollableLayout = (ScrollableLayout) view.findViewById(R.id.scroll_layout);
        searchTv.setOnClickListener(onclk);

        fragment = new PublicPageFragment();
        // The type must be set before the child is added, so the list loads with type 4.
        fragment.setType(4);
        fragment.setOnRequestFinishedListener(new PageRecyclerLayout.OnRequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Constant.LoadType loadType, Object listObj) {
                // 首次加载没有推荐数据时隐藏推荐区域
                if(loadType == Constant.LoadType.FIRSTLOAD && (listObj==null || !(listObj instanceof List) || ((List) listObj).size() == 0)){
                    scrollableLayout.setEnabled(false);
                    view.findViewById(R.id.fl_content).setVisibility(View.GONE);
                    view.findViewById(R.id.recommend_notice_tv).setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestSuccess(Constant.LoadType loadType, Object listObj) {

            }
        });
        fragment.canRefresh(false);
        getChildFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
        // Makes the child the scroll helper's current container so its scrolling is linked with
        // the outer layout.
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragment);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveSearchResultItemClickEvent(SearchResultItemEvent event){
        // The TAG check keeps results that came from the friends screen's search from opening
        // pages here.
        if (TextUtils.equals(TAG,event.fromTag) && event.object != null) {
            if(event.object instanceof User) {
                User user = (User) event.object;
                UIHelper.goUserHome(activity, user.getId(), null);
            }else if(event.object instanceof PublicPage){
                PublicPage page = (PublicPage) event.object;
                UIHelper.goPublicPageHome(activity,page.getId());
            }
        }
    }


}

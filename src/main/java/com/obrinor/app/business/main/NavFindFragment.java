/*
 * Builds a discovery screen with a title, two tappable rows that open the group-tabs and event
 * screens, and a banner strip filled by a post to "v3/ad/recommend". onLoad stores the entry time
 * under "in_find_time" in application-wide data and loads the banners. reBack runs when the
 * fragment is shown again: it hands the banner view to the CarouselTools instance and reloads only
 * when more than Constant.REFRESH_DURATION milliseconds have passed since that stored time.
 * Hiding, pausing or losing the user-visible hint stops the carousel, and onDestroy destroys it.
 */
package com.obrinor.app.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.event.act.EventAct;
import com.obrinor.app.business.group.GroupTabsActivity;
import com.obrinor.app.component.view.TopBannerView;
import com.obrinor.app.model.TopBanner;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.CarouselTools;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 发现
 * */
public class NavFindFragment extends BaseFragment {

    private TextView tvTitle;
    private RelativeLayout rlCircle;
    private RelativeLayout rlActivity;
    /**
     * Last visibility reported by setUserVisibleHint or onHiddenChanged. It starts false, so
     * onResume restarts nothing until one of them has reported the fragment as shown.
     */
    private boolean isVisible;
    private TopBannerView bannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_find, container, false);
        // Pads the toolbar top by the status bar height, which pushes the title below the status
        // bar.
        if (AppInfo.needAddStatusBaeHeight()){
            view.findViewById(R.id.id_toolbar).setPadding(0,DisplayUtil.getStatusHeight(activity),0,0);
        }
        initToolBar(view);
        return view;
    }

    private void initToolBar(View rootView) {
        tvTitle = (TextView) rootView.findViewById(R.id.main_nav_tv_title);
        tvTitle.setText("发现");
        // initView runs from here, so every view and listener is bound within onCreateView.
        initView(rootView);
    }

    private void initView(View view) {
        rlCircle = (RelativeLayout)view.findViewById(R.id.rl_circle);
        rlActivity = (RelativeLayout)view.findViewById(R.id.rl_activity);
        bannerView = (TopBannerView)view.findViewById(R.id.top_banner_view);

        rlCircle.setOnClickListener(onclk);
        rlActivity.setOnClickListener(onclk);
        bannerView.setOnItemClickListener(new TopBannerView.onItemClickListener() {
            @Override
            public void onItemClick(View v, TopBanner TopBanner) {
                MobclickAgent.onEvent(activity,"choiceness_slide_click");
                // Opens the tapped banner's URL, passing false for the last argument.
                UIHelper.openLink(activity, TopBanner.getUrl(), false);
            }
        });
    }

    /**
     * One listener serves both rows and tells them apart by reference, so a view not assigned to
     * either field does nothing.
     */
    View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == rlCircle){
                MobclickAgent.onEvent(activity,"explore_group_click");
                Intent intent = new Intent(activity, GroupTabsActivity.class);
                startActivity(intent);
            }
            if(v == rlActivity){
                MobclickAgent.onEvent(activity,"explore_event_click");
                Intent mIntent = new Intent(getActivity(), EventAct.class);
                startActivity(mIntent);
            }
        }
    };

    @Override
    public void onLoad() {
        super.onLoad();
        // The stamp is written before loading, so reBack measures elapsed time from this load.
        IApplication.getInstance().setAppData("in_find_time",System.currentTimeMillis());
        loadBanner();
    }

    private void loadBanner() {
        RequestImp imp = RequestCreator.recommentAd(2);
        TypeToken<List<TopBanner>> typeToken = new TypeToken<List<TopBanner>>(){};
        // The type token lets the client parse the response into a List of TopBanner. Only success
        // is handled here, so after a failed request the banner keeps whatever it showed before.
        NetClient.post4List("v3/ad/recommend", imp, null, typeToken,
                new DefHttpDataCallBack<List<TopBanner>>() {
                    @Override
                    public void onSuccess(List<TopBanner> data) {
                        super.onSuccess(data);
                        bannerView.setDatas(data);
                    }
                },1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if(isVisibleToUser){
            reBack();
        }else {
            CarouselTools.getInstance().stop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden;
        if(hidden){
            CarouselTools.getInstance().stop();
        }else {
            reBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CarouselTools.getInstance().destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        CarouselTools.getInstance().stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isVisible){
            reBack();
        }
    }

    private void reBack(){
        CarouselTools.getInstance().start(bannerView);
        // With no stamp, meaning onLoad has not run, nothing reloads. The carousel still starts.
        if(IApplication.getInstance().getAppData("in_find_time") != null){
            // The stored value is a boxed long from currentTimeMillis, so this cast holds as long
            // as only this class writes the key.
            Long inTime = (Long)IApplication.getInstance().getAppData("in_find_time");
            // The difference must strictly exceed the duration. If it equals REFRESH_DURATION
            // exactly, there is no reload.
            if(System.currentTimeMillis() - inTime > Constant.REFRESH_DURATION){
                // The time is restamped before the request starts, so a second visibility event
                // straight after does not start another load.
                IApplication.getInstance().setAppData("in_find_time",System.currentTimeMillis());
                loadBanner();
            }
        }
    }
}

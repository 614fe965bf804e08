/*
 * Shows the full sports catalogue in four category containers and, depending on the mode read from
 * the "type" extra, saves the user's favourite sports to the server, returns a chosen sport or
 * list to the caller, or opens a sport's page. onIntent reads the mode and any favourites passed
 * in, and onInitViews binds the containers and hands them those favourites. onInitToolBar then
 * sets up the toolbar for the mode and also uses the container fields, so it depends on
 * onInitViews having bound them first. onLoad takes the catalogue from the cache or fetches it,
 * and fillViews splits it by category. Saving goes through setInterestSport, which updates the
 * logged-in user and stores it in the DB cache.
 */
package com.obrinor.app.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.login.view.SportsContainerView;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.FaverateSportsBean;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectSportstActivity extends BaseToolBarActivity{
    /** 起源于登陆页面 的 意图**/
    public static final int TYPE_LOGIN = 17;
    /** 所有项 不能选择**/
    public static final int TYPE_ALL = 18;
    /** 我的喜欢 可在编辑与完成之间切换**/
    public static final int TYPE_MINE = 19;
    /** 所有项 点击返回所选项目**/
    public static final int TYPE_SELECT = 20;
    /** 所有项 可以选择 可以选择多项 返回所有选择项目**/
    public static final int TYPE_NUILT_SELECT = 21;

    /**
     * Handler for the Next button, which is only visible in login mode; an empty id string means
     * nothing is liked, so it shows a toast and sends no request.
     */
    private View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strIds = likeSportsIds();
            if (!TextUtils.isEmpty(strIds)) {
                setInterestSport(strIds);
            }else{
                showEdnToast("请至少设置一个喜欢的运动");
            }
        }
    };
    /**
     * One container per category; fillViews fills them from category ids 1 (ball), 2 (qita), 3
     * (huwai) and 4 (water).
     */
    private SportsContainerView sports_ball;
    private SportsContainerView sports_huwai;
    private SportsContainerView sports_qita_;
    private SportsContainerView sports_water;
    private TextView titleTv;
    private Button btnNext;
    private TextView noticeTv;

    /**
     * fillViews rebuilds these per-category lists, and each SportClick keeps a reference to one of
     * them, so a click position indexes the same list its container was given.
     */
    private List<SportsItemBean> ball_sports_list=new ArrayList<>();
    private List<SportsItemBean> qita_sports_list=new ArrayList<>();
    private List<SportsItemBean> huwai_sports_list=new ArrayList<>();
    private List<SportsItemBean> water_sports_list=new ArrayList<>();
    /**
     * Favourites passed in by the caller under "love_sports"; this is null when the extra is
     * absent, and it is handed to every container as is.
     */
    private List<SportsItemBean> loveSports;
    /**
     * Login mode is the default when the intent carries no "type" extra.
     */
    private int type = TYPE_LOGIN;
    /**
     * Used only by the TYPE_MINE toolbar toggle: true means the right label reads Done and a tap
     * saves; false means it reads Edit and a tap unlocks the containers again.
     */
    private boolean isEdit=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_select_sports);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        type =intent.getIntExtra("type",TYPE_LOGIN);
        loveSports = (List<SportsItemBean>) intent.getSerializableExtra("love_sports");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        sports_ball= (SportsContainerView) findViewById(R.id.sports_ball_contain);
        // Here only login mode leaves the containers checkable; multi-select and mine modes switch
        // checking back on later in onInitToolBar.
        sports_ball.setNoCheck(type != TYPE_LOGIN ? true : false);
        sports_ball.setLoveSports(loveSports);
        sports_qita_= (SportsContainerView) findViewById(R.id.sports_qita_contain);
        sports_qita_.setNoCheck(type != TYPE_LOGIN ? true : false);
        sports_qita_.setLoveSports(loveSports);
        sports_huwai= (SportsContainerView) findViewById(R.id.sports_huwai_contain);
        sports_huwai.setNoCheck(type != TYPE_LOGIN ? true : false);
        sports_huwai.setLoveSports(loveSports);
        sports_water= (SportsContainerView) findViewById(R.id.sports_water_contain);
        sports_water.setNoCheck(type != TYPE_LOGIN ? true : false);
        sports_water.setLoveSports(loveSports);
        titleTv = (TextView) findViewById(R.id.title_tv);
        noticeTv= (TextView) findViewById(R.id.notice_for_user);
        btnNext = (Button) findViewById(R.id.select_sports_btn_next);
        btnNext.setOnClickListener(onclk);
        // Only login mode shows the in-page title and Next button, because every other mode uses
        // the toolbar instead.
        if (type == TYPE_LOGIN) {
            titleTv.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        // The toolbar is hidden in login mode and shown for all other modes; a type with no
        // matching case below keeps the toolbar visible with no title set.
        iToolbar.setVisibility(type == TYPE_LOGIN ? View.GONE:View.VISIBLE);
        switch (type){
            case TYPE_ALL:
                iToolbar.setMiddleText(R.string.all_sport);
                break;
            case TYPE_SELECT:
                iToolbar.setMiddleText(R.string.all_sport);
                break;

            // In multi-select mode, Done returns the merged favourites from every container as the
            // "love_sports" result and saves nothing to the server; an empty selection shows a
            // toast and keeps the page open.
            case TYPE_NUILT_SELECT:
                iToolbar.setMiddleText(R.string.all_sport);
                iToolbar.setRightView(R.layout.widget_toolbar_right_tv);
                final TextView tvDone= (TextView) iToolbar.getRightView();
                tvDone.setText(R.string.default_done);
                sports_ball.setNoCheck(false);
                sports_water.setNoCheck(false);
                sports_qita_.setNoCheck(false);
                sports_huwai.setNoCheck(false);
                iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List< SportsItemBean > sports=getLoveSports();
                        if(sports.size()==0){
                            showEdnToast("请至少设置一个喜欢的运动");
                        }else{
                            Intent intent=new Intent();
                            // getLoveSports builds an ArrayList, so the cast to Serializable
                            // holds.
                            intent.putExtra("love_sports", (Serializable) sports);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                break;
            // Trace of the toggle: isEdit starts true with the label Done. A tap with at least one
            // liked id sets isEdit to false, shows Edit, locks the containers and sends the save
            // request, and a successful save in this mode finishes the activity. A tap while
            // showing Edit unlocks the containers again.
            case TYPE_MINE:
                noticeTv.setVisibility(View.VISIBLE);
                iToolbar.setMiddleText(R.string.mine_sport);
                iToolbar.setRightView(R.layout.widget_toolbar_right_tv);
                final TextView tv= (TextView) iToolbar.getRightView();
                tv.setText(R.string.default_done);
                sports_ball.setNoCheck(false);
                sports_water.setNoCheck(false);
                sports_qita_.setNoCheck(false);
                sports_huwai.setNoCheck(false);
                iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEdit) {
                            String strIds = likeSportsIds();
                            if (!TextUtils.isEmpty(strIds)) {
                                isEdit =false;
                                tv.setText(R.string.default_edit);
                                sports_ball.setNoCheck(true);
                                sports_water.setNoCheck(true);
                                sports_qita_.setNoCheck(true);
                                sports_huwai.setNoCheck(true);
                                setInterestSport(strIds);
                            }else{
                                showEdnToast("请至少设置一个喜欢的运动");
                            }
                        }else{
                            isEdit=true;
                            tv.setText(R.string.default_done);
                            sports_ball.setNoCheck(false);
                            sports_water.setNoCheck(false);
                            sports_qita_.setNoCheck(false);
                            sports_huwai.setNoCheck(false);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Posts the comma-joined ids from likeSportsIds. On success both branches write the favourites
     * from getLoveSports into the logged-in user and store it under "db_login_user".
     */
    private void setInterestSport(String strIds){
        RequestImp imp= RequestCreator.setFavoriteSpoerts(strIds);
        NetClient.post("v3/user/setInterest", imp, FaverateSportsBean.class, new HttpDataCallback< FaverateSportsBean >() {
            @Override
            public void onSuccess(  FaverateSportsBean data) {
                showEdnToast("设置成功");
                LoginUser user = IApplication.getInstance().getLoginUser();
                // The login branch also copies the state returned by the server into the user and
                // moves on to SelectInterestPageAty. The other branch instead passes the user to
                // updateLoginUser before closing.
                if (type == TYPE_LOGIN) {
                    user.state = Integer.parseInt(data.state);
                    user.setLoveSport(getLoveSports());
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", user);
                    startActivity(new Intent(activity, SelectInterestPageAty.class));
                    finish();
                } else {
                    user.setLoveSport(getLoveSports());
                    IApplication.getInstance().updateLoginUser(user);
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", user);
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast("设置失败请重试");
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在设置感兴趣的运动");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // "obj_all_sport" is the same key that getSports writes after a successful fetch, so a
        // non-empty cached list skips the network call.
        List<SportsItemBean> lst= (List<SportsItemBean>) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_all_sport");
        if(lst == null || lst.isEmpty()){
            getSports();
        }else{
            // In multi-select mode every item's isLike flag is cleared before display, so the
            // selection starts empty.
            if (type == TYPE_NUILT_SELECT) resetLike(lst);
            fillViews(lst);
        }
    }

    /**
     * Buckets items by sportCategoryId, and ids other than 1 to 4 are dropped. Example: items with
     * ids [1, 4, 1, 7] put two items in ball, one in water, and the 7 appears nowhere.
     */
    private void fillViews(List<SportsItemBean> lsdata) {
        // Clearing first makes a repeated call replace each container's content instead of
        // appending to it.
        ball_sports_list.clear();
        qita_sports_list.clear();
        huwai_sports_list.clear();
        water_sports_list.clear();
        for (int i = 0; i < lsdata.size(); i++) {
            int sportCateId=lsdata.get(i).sportCategoryId;
            switch (sportCateId){
                case 1:
                    ball_sports_list.add(lsdata.get(i));
                    break;
                case 2:
                    qita_sports_list.add(lsdata.get(i));
                    break;
                case 3:
                    huwai_sports_list.add(lsdata.get(i));
                    break;
                case 4:
                    water_sports_list.add(lsdata.get(i));
                    break;
            }
        }
        sports_ball.setData(ball_sports_list, R.layout.login_sports_select_item,new SportClick(ball_sports_list));
        sports_qita_.setData(qita_sports_list, R.layout.login_sports_select_item,new SportClick(qita_sports_list));
        sports_huwai.setData(huwai_sports_list, R.layout.login_sports_select_item,new SportClick(huwai_sports_list));
        sports_water.setData(water_sports_list, R.layout.login_sports_select_item,new SportClick(water_sports_list));
    }

    private void getSports(){
        RequestImp imp=new RequestImp();
        TypeToken<List<SportsItemBean>> tt=new TypeToken<List<SportsItemBean>>(){};
        // Null data is ignored, so the containers stay empty. onStart opens no dialog, but
        // onFinish still calls dismissLoadingDialog.
        NetClient.post4List("v3/sport_type/all", imp,null,tt, new HttpDataCallback< List< SportsItemBean > >() {
            @Override
            public void onSuccess(List<SportsItemBean> data) {
                if (data != null) {
                    if (type == TYPE_NUILT_SELECT) resetLike(data);
                    fillViews(data);
                    // The list goes into the cache only after it has been displayed, and after
                    // resetLike has cleared its flags in multi-select mode.
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_all_sport",data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        }, 3);
    }

    /**获取喜欢运动的id拼接字符串，去掉末尾的分隔符**/
    private String likeSportsIds(){
        // Joins the containers' id strings in the order ball, qita, huwai, water. Example: "2,5,"
        // + "" + "9," + "" gives "2,5,9,", and dropping the last character gives "2,5,9"; if all
        // are empty the result is "".
        String strTemp=sports_ball.getLikeIds()+sports_qita_.getLikeIds()+sports_huwai.getLikeIds()+sports_water.getLikeIds();
        return TextUtils.isEmpty(strTemp)?"":strTemp.substring(0,strTemp.length()-1);
    }

    /**
     * Binds one category list, so the position the container reports maps to an item in that same
     * list.
     */
    private class SportClick implements SportsContainerView.ISportsCallBack {
        private List<SportsItemBean> datas;
        public SportClick(List<SportsItemBean> datas)
        {
            this.datas = datas;
        }

        /**全部运动时 进入项目首页
         * 选择运动时 返回所选项目
         * **/
        @Override
        public void onItemClickCallBack(int postion) {
                // Only TYPE_ALL (open the sport's page) and TYPE_SELECT (return it) respond to
                // item clicks; in every other mode a click does nothing here.
                if (type == TYPE_ALL) {
                    UIHelper.goSportTabAty(activity, datas.get(postion));
                } else if(type==TYPE_SELECT){
                    Intent intent=new Intent();
                    // Uses the same "love_sports" key as multi-select, but here the extra holds a
                    // single item rather than a list.
                    intent.putExtra("love_sports",datas.get(postion));
                    setResult(RESULT_OK,intent);
                    finish();
                }

        }
    }

    /**添加喜欢运动时清空选项**/
    private void resetLike(List<SportsItemBean> list){
        // A null list is skipped, and each item's isLike flag is set to false.
        if (list != null){
            for (int i=0;i<list.size();i++){
                list.get(i).isLike = false;
            }
        }
    }

    /**
     * Merges each container's favourites in the order ball, huwai, qita, water, skipping null
     * lists. It returns a new list that may be empty but is never null.
     */
    public List<SportsItemBean> getLoveSports(){
        List<SportsItemBean> sports=new ArrayList<>();
        if(sports_ball.getLoveSports()!=null){
            sports.addAll(sports_ball.getLoveSports());
        }
        if(sports_huwai.getLoveSports()!=null){
            sports.addAll(sports_huwai.getLoveSports());
        }
        if(sports_qita_.getLoveSports()!=null){
            sports.addAll(sports_qita_.getLoveSports());
        }
        if(sports_water.getLoveSports()!=null){
            sports.addAll(sports_water.getLoveSports());
        }
        return sports;
    }

}

/*
 * Lets the user choose which server base address the app uses, saves it, and exits the app so the
 * choice takes effect on the next launch. onInitViews builds a two-page pager of engineering
 * fragments and keeps the scrollable header layout tied to the visible page. onLoad matches the
 * current base address to one of three preset radio buttons, or else to a free-text custom entry.
 * The choice is tracked in checkId, where -1 means custom. The toolbar save button asks getUrl for
 * the chosen address, confirms with a dialog, stores the API and H5 addresses in shared-preference
 * storage and exits.
 */
package com.obrinor.app.component.aty;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.scrollLayout.ScrollableHelper;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.widget.IFragmentPagerAdapter;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.IViewPager;
import com.obrinor.app.net.NetClient;

import java.util.ArrayList;
import java.util.List;

public class EngineeringAty extends BaseToolBarActivity {

    ScrollableLayout scrollableLayout;
    IViewPager viewPager;
    ITabLayout tabLayout;
    List<BaseFragment> fragments;

    RadioGroup radioGroup;
    AppCompatEditText editText;
    RadioButton cutomBtn;

    /**
     * onLoad compares NetClient.BASE_URL to these three presets by exact string equality, so any
     * other spelling counts as a custom address.
     */
    static final String TEST_URL = "http://203.0.113.22:8082/";
    static final String V_TEST_URL = "http://api.appserver.example/";
    static final String REALSE_URL = "http://192.168.1.12:8090/";

    /**
     * This H5 base is saved together with the API base. getUrl overwrites it for each preset,
     * while the custom choice keeps whatever value it last held.
     */
    String h5Url = "http://appserver.example/app/";

    /**
     * Holds the id of the selected preset radio button, or -1 when the custom address is selected.
     * getUrl and both listeners read it.
     */
    int checkId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_engineering);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(false);
        }
    }

    @Override
    public void onInitViews() {
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scroll_layout);
        viewPager = (IViewPager) findViewById(R.id.vp_container);
        tabLayout = (ITabLayout) findViewById(R.id.tab_layout);
        radioGroup = (RadioGroup) findViewById(R.id.rdg);
        cutomBtn = (RadioButton) findViewById(R.id.custom);
        editText = (AppCompatEditText) findViewById(R.id.edt);

        fragments = new ArrayList<>();
        fragments.add(new EngineerFragment().setType(EngineerFragment.TYPE_OBJ));
        fragments.add(new EngineerFragment().setType(EngineerFragment.TYPE_CRASH));

        viewPager.setAdapter(new IFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewPager);
        // The first page is visible at start, so the helper is pointed at fragment 0 before any
        // page change. Every page added above must implement ScrollableContainer because of this
        // cast.
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header scrolling in step with the content of the page that is now
                // visible.
                scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onInitToolBar(final IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        ((TextView) iToolbar.getRightView()).setText("保存");
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUrl returns null when custom is chosen but the field is empty, after showing
                // a toast, so no dialog opens in that case.
                final String s = getUrl();
                if (!TextUtils.isEmpty(s)) {
                    new AlertDialog.Builder(activity).setMessage("重启后才能生效")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both keys are written only when the user confirms. h5Url is
                                    // the value getUrl has just set. Exiting the app is what
                                    // applies the new addresses.
                                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_base_url", s);
                                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_base_h5_url", h5Url);
                                    dialog.dismiss();
                                    IApplication.getInstance().exit();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Example: if BASE_URL equals TEST_URL, checkId becomes R.id.debug and that button is
        // checked. An address that matches no preset gives -1 and the custom path.
        switch (NetClient.BASE_URL) {
            case V_TEST_URL:
                checkId = R.id.vtest;
                break;
            case REALSE_URL:
                checkId = R.id.realse;
                break;
            case TEST_URL:
                checkId = R.id.debug;
                break;
            default:
                checkId = -1;
                break;
        }
        // For an unknown address, the custom button is checked and the field is filled with the
        // current address, so saving without edits keeps that address.
        if (checkId < 0) {
            radioGroup.setEnabled(false);
            cutomBtn.setChecked(true);
            editText.setText(NetClient.BASE_URL);
        } else {
            // This check runs before the listener is attached below, so it does not clear or
            // disable the text field.
            radioGroup.check(checkId);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This is the move out of custom mode. The custom button is unchecked by hand,
                // then the field is disabled and emptied so that getUrl uses the chosen preset.
                if (EngineeringAty.this.checkId < 0) {
                    cutomBtn.setChecked(false);
                }
                EngineeringAty.this.checkId = checkedId;
                editText.setEnabled(false);
                editText.setText("");
            }
        });
        cutomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks the previously selected preset by its stored id. When the value is -1,
                // no preset was selected, so this step is skipped.
                if (EngineeringAty.this.checkId > 0) {
                    ((RadioButton) radioGroup.findViewById(EngineeringAty.this.checkId)).setChecked(false);
                }
                // The value -1 makes getUrl read the text field.
                EngineeringAty.this.checkId = -1;
                radioGroup.setEnabled(false);
                editText.setEnabled(true);
            }
        });
    }

    /**
     * Returns the API base for the current checkId and sets h5Url as a side effect, so h5Url must
     * be read after this call. A custom entry is trimmed, and an empty one shows a toast and
     * yields null. Any id other than the three presets and -1 falls back to V_TEST_URL.
     */
    public String getUrl() {
        String s = null;
        switch (checkId) {
            case R.id.vtest:
                h5Url = "http://appserver.example/app/";
                s = V_TEST_URL;
                break;
            case R.id.debug:
                h5Url = "http://203.0.113.22:9989/app/";
                s = TEST_URL;
                break;
            case R.id.realse:
                h5Url = REALSE_URL;
                s = REALSE_URL;
                break;
            case -1:
                s = editText.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    showEdnToast("自定义地址必填");
                    s = null;
                }
                break;
            default:
                s = V_TEST_URL;
                break;
        }
        return s;
    }
}

/*
 * Hosts one EventFragment inside frag_container and titles the toolbar according to the type
 * extra. onIntent fills the type field from the intent, and onInitToolBar and onLoad both read
 * that field: one to choose the title, the other to pass it to the fragment. The left toolbar view
 * closes the screen, and the right one is hidden.
 */
package com.obrinor.app.business.event.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.event.fragment.EventFragment;
import com.obrinor.app.component.widget.IToolbar;

/********
 * 描述：  全部活动
 ********/
public class AllEventAct extends BaseToolBarActivity {
    EventFragment publicFragment;
    /**
     * 3 is also used when the intent carries no type extra. Type 3 selects the longer toolbar
     * title; any other value selects the shorter one.
     */
    int type=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_normal_fag_container);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        type= intent.getIntExtra("type",3);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(type==3){
            iToolbar.setMiddleText("全部活动");
        }else{
            iToolbar.setMiddleText("活动");
        }
        // The right view may be null, so it is hidden only when present.
        if(iToolbar.getRightView()!=null){
            iToolbar.getRightView().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Looks for an existing fragment first, so one restored by the fragment manager is reused
        // instead of a second one being added.
        publicFragment=(EventFragment) getSupportFragmentManager().findFragmentById(R.id.frag_container);
        if (publicFragment==null){
            FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
            publicFragment=new EventFragment();
            // All intent extras, including type, become the new fragment's arguments.
            if (getIntent().getExtras()!=null){
                publicFragment.setArguments(getIntent().getExtras());
            }
            transaction.add(R.id.frag_container,publicFragment)
                    .commit();
        }
        // Runs for both new and reused fragments, so the fragment receives the type from the
        // current intent either way.
        publicFragment.setType(type);
    }

}

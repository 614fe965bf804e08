/*
 * Hosts one event list fragment in the content frame under a tappable title bar. onLoad reuses or
 * adds that fragment and then applies the current type. Tapping the title opens a ChooseDialog
 * just below the bar; a choice there updates currentType and calls setShow, which shows or hides
 * the fragment and sets the title text. The back icon closes the activity.
 */
package com.obrinor.app.business.event.act;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.event.ChooseDialog;
import com.obrinor.app.business.event.fragment.EventFragment;

public class EventAct extends BaseActivity{

    TextView tvTitle;
    ImageView ivLeft;
    FrameLayout flContent;

    RelativeLayout rlTitle;
    EventFragment publicFragment;
    EventFragment hotFragment;


    /**
     * Selected list type: 1 shows the fragment titled 近期活动, while 0 and 2 hide it and only change
     * the title. It starts at 1, so the first setShow shows the list.
     */
    int currentType = 1;

    ChooseDialog chooseDialog;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.toolbar_imgv_nav:
                    finish();
                    break;

                case R.id.rl_title:

                    ChooseDialog.Builder builder = new ChooseDialog.Builder(EventAct.this);
                    builder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chosen option's tag must hold an Integer; it becomes the new
                            // type and is applied before the dialog is dismissed.
                            currentType = (int) v.getTag();
                            setShow(currentType);

                            if (chooseDialog != null){
                                chooseDialog.dismiss();
                            }
                        }
                    });
                    chooseDialog = builder.create();
                    // The value from getTitleX is written into the window's y offset, so the
                    // dialog's top lines up with the bottom of the title bar.
                    setDialogPos(chooseDialog,getTitleX(),0);
                    chooseDialog.show();
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_event);
    }

    @Override
    protected void onInitViews() {
        tvTitle = (TextView)findViewById(R.id.tv_title);
        ivLeft = (ImageView)findViewById(R.id.toolbar_imgv_nav);
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);

        ivLeft.setOnClickListener(onClickListener);
        rlTitle.setOnClickListener(onClickListener);

    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Looks for a fragment already attached to the frame, such as one restored after the
        // activity is recreated, so that a second copy is not added on top of it.
        publicFragment = (EventFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (publicFragment == null) {
            publicFragment = new EventFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_content,publicFragment).commit();
        }
        // Type 1 is set on every load, whether the fragment is new or reused.
        publicFragment.setType(1);
        setShow(currentType);

    }


    /**
     * Reads tvTitle and publicFragment, so onInitViews and onLoad must have set them first; a type
     * other than 0, 1 or 2 commits nothing and leaves the title unchanged.
     */
    private void setShow(int type){

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (type == 1){
            ft.show(publicFragment).commit();
            tvTitle.setText("近期活动");

        }else if(type == 0){
            ft.hide(publicFragment).commit();
            tvTitle.setText("热门活动");

        }else if (type == 2){
            ft.hide(publicFragment).commit();
            tvTitle.setText("附近活动");
        }

    }

    /**
     * Pins the dialog to the top-left at full width, with the decor padding removed so it spans
     * edge to edge; a null dialog is ignored.
     */
    private void setDialogPos(Dialog dialog, int x, int y){
        if(dialog != null){
            Window dialogWindow = dialog.getWindow();

            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.y = x;
            dialogWindow.setAttributes(lp);
        }
    }
    /**
     * Bottom edge of the title bar in its parent's coordinates; before layout both top and height
     * are 0, so this would give 0.
     */
    private int getTitleX(){

        return rlTitle.getTop()+rlTitle.getHeight();
    }
}

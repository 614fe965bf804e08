/*
 * Shows one on/off switch whose position is stored under the shared-preferences key
 * "video_setting". The stored value is always the inverse of the switch: checked is saved as
 * false. onLoad reads the key back and sets the switch to match. It uses swVideo, so onInitViews
 * must already have assigned it.
 */
package com.obrinor.app.business.setting;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.widget.IToolbar;

public class VideoSettingAct extends BaseToolBarActivity {
    SwitchCompat swVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_setting);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        swVideo = (SwitchCompat) findViewById(R.id.sw_status);
        swVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the inverse of the switch, so turning it on writes false and turning it
                // off writes true.
                LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("video_setting", !isChecked);
            }
        });
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText("\u89c6\u9891\u8bbe\u7f6e");
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // A null result means the key was never saved. It is treated like false, so the switch
        // starts checked. Changing the switch fires the listener above, which writes the inverted
        // value back. For example, with no value saved, setChecked(true) stores false.
        final Boolean isOpen = (Boolean) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("video_setting");
        if(isOpen!=null&&isOpen){
            swVideo.setChecked(false);
        }else {
            swVideo.setChecked(true);
        }
    }
}

/*
 * Hosts one MessageListFragment for a message category taken from the "type" extra, which defaults
 * to 3, and titles the toolbar from that type. onIntent builds the fragment with all the intent
 * extras as its arguments. When no public_page extra is present, it also posts a MessageNumEvent
 * DELETE for the type. onInitViews adds the fragment only when the container is empty; after
 * recreation, the restored fragment is kept and only given the type.
 */
package com.obrinor.app.business.message;

import android.content.Intent;
import android.os.Bundle;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.event.MessageNumEvent;

import de.greenrobot.event.EventBus;

public class MessageActivity extends BaseToolBarActivity {

    private int type;//1-赞 2-私信 3-通知

    private MessageListFragment messageListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_normal_fag_container);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        type = intent.getIntExtra("type", 3);
        // onInitViews adds this instance unless a restored one is there, so it relies on onIntent
        // having run first.
        messageListFragment = new MessageListFragment();
        messageListFragment.setType(type);
        messageListFragment.setArguments(intent.getExtras());
        if (intent.getSerializableExtra("public_page") == null) {//未带小编信息时,通知清零该类型未读数
            EventBus.getDefault().post(new MessageNumEvent(MessageNumEvent.NumType.DELETE, type));
        }
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        MessageListFragment restored = (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_container);
        if (restored == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag_container, messageListFragment)
                    .commit();
        } else {
            // The restored fragment keeps the arguments it was first created with; only its type
            // is refreshed from this intent.
            restored.setType(type);
        }
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        String title = "";
        switch (type) {
            case 1:
                title = "赞";
                break;
            case 2:
                title = "私信";
                break;
            case 3:
                title = "通知";
                break;
            // Any other type leaves the title as an empty string.
            default:
                break;
        }
        iToolbar.setMiddleText(title);
    }
}

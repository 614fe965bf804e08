package com.obrinor.app.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

/**
 * Account field that offers common mail domains once an "@" has been typed, e.g. "abc@1" offers
 * abc@163.com and abc@126.com.
 */
public class AutoCompleteEmailView extends AutoCompleteTextView {

    private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "sina.com", "sohu.com",
            "gmail.com", "hotmail.com", "yahoo.com", "139.com", "foxmail.com"};

    private ArrayAdapter<String> adapter;

    public AutoCompleteEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        setAdapter(adapter);
    }

    @Override
    public boolean enoughToFilter() {
        return getText().toString().indexOf('@') > 0;
    }

    /**
     * The list is rebuilt from the name before "@"; the adapter's filter then keeps the entries
     * that start with the typed text.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String s = text.toString();
        String name = s.substring(0, s.indexOf('@'));
        adapter.clear();
        for (String domain : DOMAINS) {
            adapter.add(name + "@" + domain);
        }
        super.performFiltering(text, keyCode);
    }
}

/*
 * Lists an array of files as text rows in a RecyclerView and opens the tapped file. Each row is a
 * TextView built in code, and binding sets the file name and a click listener. On a tap, the MIME
 * type from the file extension decides the path. A known type goes to an external viewer through
 * an ACTION_VIEW intent. Otherwise the file name is used as a key into the cache data manager, and
 * the found object's toString is shown in a dialog.
 */
package com.obrinor.app.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.model.AdsBean;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;

import java.io.File;

public class EngineerAdapter extends RecyclerView.Adapter{

    /**
     * files may be null, which getItemCount treats as an empty list; the activity supplies
     * resources, dialogs and startActivity.
     */
    File[] files;Activity activity;

    public EngineerAdapter(Activity activity,File []files) {
        this.files = files;
        this.activity=activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final TextView textView = new TextView(activity);
        textView.setTextColor(activity.getResources().getColor(R.color.text_black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp horizontal and 10dp vertical padding, converted to pixels.
        textView.setPadding(DisplayUtil.dip2px(16),DisplayUtil.dip2px(10),DisplayUtil.dip2px(16),DisplayUtil.dip2px(10));
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each row spans the list.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1,-2);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.dark_press_bg);
        // RecyclerView.ViewHolder is abstract, so an anonymous subclass is needed; its toString
        // only delegates.
        return new RecyclerView.ViewHolder(textView) {
            @Override
            public String toString() {
                return super.toString();
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView tv = (TextView) holder.itemView;
        // Captured as final so each row's listener opens the file for its own position.
        final File file = files[position];
        tv.setText(file.getName());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files==null?0:files.length;
    }

    private void openFile(File file){
        String mime=getMIMEType(file);
        if(TextUtils.isEmpty(mime)){
            String name=file.getName();
            // The file name doubles as the cache key for the stored object.
            Object obj = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find(name);
            if(obj==null){
                // A missing cache entry shows a toast saying the file is damaged.
                UIHelper.showEdnToast("文件已损坏");
            }else {
                String content = obj.toString();
                if (name.contains("obj_ads")) {
                    AdsBean adsBean = (AdsBean) obj;

                }else if(name.contains("obj_all_sport")){
                }else if(name.contains("obj_history_topics")){
                }else if(name.contains("obj_qqtoken")){
                }else if(name.contains("obj_qquser")){
                }else if(name.contains("obj_searchhistory")){
                }else if(name.contains("obj_sina_friend")){
                }else if(name.contains("obj_sinauser")){
                }else if(name.contains("obj_wxtoken")){
                }else if(name.contains("obj_wxuser")){

                }

                // The dialog shows the object's toString for every cached name, whichever branch
                // above matched.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(content).create().show();
            }

        }else{
            Intent intent = new Intent();
            // NEW_TASK lets the viewer start as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),mime);
            activity.startActivity(intent);
        }
    }
    /**
     * getMimeTypeFromExtension returns null for an unknown or empty suffix, which openFile handles
     * through TextUtils.isEmpty.
     */
    private String getMIMEType(File file) {
        // 按扩展名取得MIME类型
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                StringUtils.getFileSuffix(file.getAbsolutePath()));
        return type;
    }
}

/*
 * Lists the files in one directory, chosen by type, as a vertical divided list that is sorted
 * oldest first. The type is set through setType and read in onLoad to pick either the crash log
 * folder under the app's external files directory or the cache directory from FileUtils. The list
 * view is also handed to ScrollableHelper as the scrollable view, and the page title is chosen by
 * the same type.
 */
package com.obrinor.app.component.aty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.component.EngineerAdapter;
import com.obrinor.app.component.scrollLayout.ScrollableHelper;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class EngineerFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    IRecyclerView recyclerView;
    /**
     * Type 17 selects crash logs and type 18 selects the cache; no other value chooses a
     * directory.
     */
    int type;
    static final int TYPE_CRASH = 17;
    static final int TYPE_OBJ = 18;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The recycler view is the whole fragment layout, with no inflated XML.
        recyclerView = new IRecyclerView(activity);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Returns this so it can be chained after construction; it must be called before onLoad runs.
     */
    public EngineerFragment setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public void onLoad() {
        super.onLoad();

        String path = null;

        switch(type){
            case TYPE_OBJ:
                path = FileUtils.getCachDirPath();
                break;
            case TYPE_CRASH:
                // Crash logs are read from a "crash" folder inside the app's external files
                // directory.
                path = activity.getExternalFilesDir(null).getAbsolutePath()+ File.separator + "crash";
                break;
            default:
                break;
        }

        File file = new File(path);
        // The adapter is set only when the path exists and is a directory; otherwise the list
        // stays empty.
        if(file.exists() && file.isDirectory()){
            File[] files = file.listFiles();

            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {

                    // Ascending by last-modified time, so a file changed at time 100 appears above
                    // one changed at 200.
                    return Long.compare(lhs.lastModified(), rhs.lastModified());
                }
            });
            recyclerView.setAdapter(new EngineerAdapter(activity,files));
        }

    }

    @Override
    public String getPageTitle() {
        // Type 17 gets the crash log title, and every other type gets the cache title.
        return type == TYPE_CRASH?"崩溃日志":"缓存文件";
    }

    @Override
    public View getScrollableView() {
        // Gives ScrollableHelper the list so scrolling can be coordinated with the surrounding
        // layout.
        return recyclerView;
    }
}

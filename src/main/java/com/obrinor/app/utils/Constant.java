/*
 * Holds app-wide constants: the refresh interval for two tabs and the enums that lists use for
 * load type, paging mode, choose mode and load-more direction.
 */
package com.obrinor.app.utils;

/**
 * 常量
 */
public class Constant {

    /**
     * 发现、精选页回到前台后重新加载的间隔(毫秒)
     */
    public static final long REFRESH_DURATION = 5 * 60 * 1000;

    /**
     * 加载方式：首次加载、刷新、加载更多
     */
    public enum LoadType {
        FIRSTLOAD, REFRESH, LOADMORE
    }

    /**
     * 分页方式：按服务端游标(nextCursor)或按页码
     */
    public enum PageType {
        CURSOR, PAGE_NUM
    }

    /**
     * 联系人、话题选择模式
     */
    public enum ChooseMode {
        SINGLE, MULTIPLE, PUBLISH_TOPIC
    }

    /**
     * 列表从哪一端触发加载更多
     */
    public enum LoadMoreDirection {
        UP, DOWN
    }
}

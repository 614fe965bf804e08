/*
 * Event whose flag tells whether the network-state watermark file was added.
 */
package com.obrinor.app.event;

/**
 * 网络状态水印文件变更
 */

public class NetWaterMarkEvent {
    // 状态标识
    public boolean add;

    public NetWaterMarkEvent(boolean add) {
        this.add = add;
    }
}

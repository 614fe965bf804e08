/*
 * Carries whether an update succeeded, set once through the constructor.
 */
package com.obrinor.app.business.setting.modle;

public class UpdateResult {
    public boolean success;//更新是否成功
    public UpdateResult(boolean success)
    {
        this.success = success;
    }
}

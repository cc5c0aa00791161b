/*
 * Receives an integer code, which BaseActivity passes for each already-granted permission.
 */
package com.fentevik.iot_device.function.crm.order.intef;

public interface PermissionCallBack {
    void permissionResultCode(int code);
}

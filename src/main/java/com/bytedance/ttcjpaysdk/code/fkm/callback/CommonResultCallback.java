/*
 * A callback with two outcomes and no payload: onSuccess or onFailure.
 */
package com.bytedance.ttcjpaysdk.code.fkm.callback;

public interface CommonResultCallback {
    public void onSuccess();
    public void onFailure();
}

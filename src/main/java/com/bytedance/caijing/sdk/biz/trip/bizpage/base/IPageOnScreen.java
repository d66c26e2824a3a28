/*
 * Extends IBaseCtxDepend with a single onPageShown callback for implementers to handle.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.base;

import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend;

public interface IPageOnScreen extends IBaseCtxDepend {
    void onPageShown();
}

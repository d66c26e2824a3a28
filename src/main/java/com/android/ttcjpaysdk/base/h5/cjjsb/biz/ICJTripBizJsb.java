/*
 * A business implements this to hand over all its bridge methods as one map from bridge name to
 * AbsJSBMethod subclass, with getBizName naming the business.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.biz;

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod;
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams;
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput;

import java.util.Map;

/**
 * The bridge methods of one business: bridge name to method class. The dispatch registers the
 * whole map (CJJSBDispatcher.registerBiz).
 */
public interface ICJTripBizJsb {
    Map<String, Class<? extends AbsJSBMethod<? extends IJSBParams, ? extends JSBBaseOutput>>> getJsbMap();

    String getBizName();
}

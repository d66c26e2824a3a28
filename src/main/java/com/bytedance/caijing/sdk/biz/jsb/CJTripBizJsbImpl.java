/*
 * Registers the trip bridge: the JS method name "ttcjpay.trip" maps to JSBTrip, under the business
 * name "cj_trip".
 */
package com.bytedance.caijing.sdk.biz.jsb;

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod;
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams;
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput;
import com.android.ttcjpaysdk.base.h5.cjjsb.biz.ICJTripBizJsb;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class CJTripBizJsbImpl implements ICJTripBizJsb {
    @Override
    public final Map<String, Class<? extends AbsJSBMethod<? extends IJSBParams, ? extends JSBBaseOutput>>> getJsbMap() {
        // A new single-entry map is built on each call.
        return MapsKt.mapOf(TuplesKt.to("ttcjpay.trip", JSBTrip.class));
    }

    @Override
    public final String getBizName() {
        return "cj_trip";
    }
}

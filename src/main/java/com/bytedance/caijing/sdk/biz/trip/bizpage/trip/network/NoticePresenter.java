/*
 * Presenter over NoticeModel, second type argument left as Object; its only own code returns a
 * fixed CJTag string.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip.network;

import com.android.ttcjpaysdk.base.framework.container.base.StdBasePresenter;
import com.android.ttcjpaysdk.base.ktextension.ICJTag;

public final class NoticePresenter extends StdBasePresenter<NoticeModel, Object> implements ICJTag {
    @Override
    public String CJTag() {
        return "NoticePresenter";
    }
}

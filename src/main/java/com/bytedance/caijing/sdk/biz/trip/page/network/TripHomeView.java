/*
 * View callbacks for the trip home screen: receiving a TripHomeResponse and refreshing.
 */
package com.bytedance.caijing.sdk.biz.trip.page.network;

import com.android.ttcjpaysdk.base.framework.container.base.StdView;

public interface TripHomeView extends StdView {

    void onHomeDataReceived(TripHomeResponse response);

    void onHomeRefresh();
}

/*
 * Contract for supplying the page name that page logging uses.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.base;

public interface IBizPageLoggerInfo {

    /**
     * 获取logger需要的页面名称
     */
    String getLoggerPageName();
}

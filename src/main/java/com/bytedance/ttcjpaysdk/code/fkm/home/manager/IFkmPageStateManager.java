package com.bytedance.ttcjpaysdk.code.fkm.home.manager;

/**
 * 页面状态管理器接口
 * 用于监听页面状态变化，以及应用前后台状态
 */
public interface IFkmPageStateManager {
    
    /**
     * 页面状态回调接口
     */
    interface FkmPageStateCallback {
        /**
         * 页面创建时调用
         */
        default void onPageCreated() {}
        
        /**
         * 页面开始时调用
         */
        default void onPageStarted() {}
        
        /**
         * 页面恢复时调用
         */
        default void onPageResumed() {}
        
        /**
         * 页面暂停时调用
         */
        default void onPagePaused() {}
        
        /**
         * 页面停止时调用
         */
        default void onPageStopped() {}
        
        /**
         * 页面销毁时调用
         */
        default void onPageDestroyed() {}
    }
    
    /**
     * 应用前后台状态回调接口
     */
    interface FkmAppBackgroundCallback {
        /**
         * 应用进入前台时调用
         */
        void onAppEnterForeground();
        
        /**
         * 应用进入后台时调用
         */
        void onAppEnterBackground();
    }
}

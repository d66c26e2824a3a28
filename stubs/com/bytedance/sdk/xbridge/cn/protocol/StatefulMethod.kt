// Stand-in for the XBridge SDK (com.bytedance.sdk.xbridge.cn.protocol): marks a method that keeps state
// between calls, so one object serves them all.
package com.bytedance.sdk.xbridge.cn.protocol

interface StatefulMethod

/*
 * Holds a single shared instance, INSTANCE, of a class with no other members.
 */
package com.bytedance.caijing.sdk.biz.ccm.code;

/**
 * 生成离线码
 */
public final class OfflineCodeGenerator {

    public static final OfflineCodeGenerator INSTANCE = new OfflineCodeGenerator();

}

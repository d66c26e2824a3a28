/*
 * Exposes one shared INSTANCE of a class with no other members.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc;

public final class NfcDataHelper {

    public static final NfcDataHelper INSTANCE = new NfcDataHelper();

}

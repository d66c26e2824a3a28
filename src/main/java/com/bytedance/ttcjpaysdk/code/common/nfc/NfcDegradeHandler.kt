/*
 * Declares an empty singleton object holding no state or methods.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc

object NfcDegradeHandler

/*
 * Wires the SDK's bridge methods into two registries: the old-style dispatcher and XBridge. The
 * dispatcher takes a bridge name paired with a method class, a whole business map, and a block
 * object. XBridge takes ready-made method objects. registerAll keeps no state of its own; all it
 * does is this sequence of calls.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import com.bytedance.caijing.sdk.biz.TripJSBBlockImpl
import com.bytedance.caijing.sdk.biz.jsb.CJTripBizJsbImpl
import com.bytedance.ies.xbridge.XBridge
import com.bytedance.ttcjpaysdk.code.common.securitylock.jsb.XPaySecurityLockSwitchMethod
import com.bytedance.ttcjpaysdk.code.skm.jsb.XPaySkmGetPayeeCodeInfoMethod
import com.bytedance.ttcjpaysdk.code.skm.jsb.XPaySkmSavePayeeCodeToAlbumMethod
import com.bytedance.ttcjpaysdk.code.skm.jsb.XPaySkmVoiceBroadcastSwitchMethod
import com.bytedance.ttcjpaysdk.code.skm.jsb.XPaySkmVoiceCheckMethod

/** The SDK's bridge methods, business maps and gates; the SDK init calls [registerAll] once. */
object CJJSBRegistrations {
    @JvmStatic
    fun registerAll() {
        // Each key here is the same string that the matching absJSB base returns from its final
        // getName, and so from its CJTag. The dispatcher is given classes, not instances.
        CJJSBDispatcher.register("ttcjpay.authAlipay", JSBAuthAliPay::class.java)
        CJJSBDispatcher.register("ttcjpay.ccmGetEntryInfo", JSBCcmGetEntryInfo::class.java)
        CJJSBDispatcher.register("ttcjpay.dyVerify", JSBDyVerify::class.java)
        CJJSBDispatcher.register("ttcjpay.facepp", JSBFacePP::class.java)
        CJJSBDispatcher.register("ttcjpay.faceVerification", JSBFaceVerification::class.java)
        CJJSBDispatcher.register("ttcjpay.faceVerifyFullPage", JSBFaceVerifyFullPage::class.java)
        CJJSBDispatcher.register("ttcjpay.goMyBankCard", JSBGoMyBankCard::class.java)
        CJJSBDispatcher.register("ttcjpay.operateCert", JSBOperateCert::class.java)
        CJJSBDispatcher.register("ttcjpay.signAlipay", JSBSignAlipay::class.java)
        CJJSBDispatcher.register("ttcjpay.signBankCardH5", JSBSignBankCardH5::class.java)
        // registerBiz hands over the business's whole name-to-class map, so those methods need no
        // line of their own here.
        CJJSBDispatcher.registerBiz(CJTripBizJsbImpl())
        CJJSBDispatcher.registerBlock(TripJSBBlockImpl())
        XBridge.registerMethod(XPaySecurityLockSwitchMethod())
        XBridge.registerMethod(XPaySkmGetPayeeCodeInfoMethod())
        XBridge.registerMethod(XPaySkmSavePayeeCodeToAlbumMethod())
        XBridge.registerMethod(XPaySkmVoiceBroadcastSwitchMethod())
        XBridge.registerMethod(XPaySkmVoiceCheckMethod())
    }
}

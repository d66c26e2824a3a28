/*
 * Supplies a new LynxCardLoader each time it is invoked, as a no-argument function object that
 * holds no state.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.lynx.LynxCardLoader

class LynxCardLoaderFactory : () -> LynxCardLoader {
    override fun invoke(): LynxCardLoader {
        return LynxCardLoader()
    }

}

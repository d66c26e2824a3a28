/*
 * A plain enum with no data; each value marks a different trigger for building the method list.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data

/** Why the home page's method list is (re)built. */
enum class CJUnifyMethodListScene {
    SCENE_INIT,
    SCENE_UPDATE,
    SCENE_UPDATE_PROMOTION,
    SCENE_PAY_AGAIN,
}

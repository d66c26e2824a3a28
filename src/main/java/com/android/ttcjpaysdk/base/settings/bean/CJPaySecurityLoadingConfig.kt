/*
 * Mirrors the setting's nesting, from experiment to breathe to dialog_repeat_gif. Either object
 * level may be null, so readers need safe calls, while the gif itself defaults to an empty string
 * rather than null.
 */
package com.android.ttcjpaysdk.base.settings.bean

import com.android.ttcjpaysdk.base.json.CJPayObject

/** The security loading's setting ("cjpay_security_loading_config"): the gifs of each loading style. */
class CJPaySecurityLoadingConfig : CJPayObject {
    var experiment: Experiment? = null

    class Experiment : CJPayObject {
        var breathe: Breathe? = null
    }

    /** The "breathe" style: the gif the dialog and full-screen loadings repeat. */
    class Breathe : CJPayObject {
        var dialog_repeat_gif: String = ""
    }
}

/*
 * An ImageView subclass that adds no behavior and can be created only from a Context.
 */
package com.android.ttcjpaysdk.base.ui.sweepingLight

import android.content.Context
import android.widget.ImageView

class SweepingLightImageView : ImageView {

    public constructor(context: Context) : super(context) {}

}

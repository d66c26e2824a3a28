package com.android.ttcjpaysdk.base.framework.container.base

/** Base of the models a std page hands to its presenter. */
abstract class StdModel

package com.android.ttcjpaysdk.base.mvp.model

/** Parent of the MVP models, which make a page's requests. */
open class BaseModel

package com.android.ttcjpaysdk.base.service

import com.android.ttcjpaysdk.base.service.bean.H5ParamBuilder

/** The SDK's H5 container: opens a web page as the builder describes. */
interface ICJPayH5Service {
    fun startH5(builder: H5ParamBuilder)
}

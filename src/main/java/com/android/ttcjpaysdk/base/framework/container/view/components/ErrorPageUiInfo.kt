package com.android.ttcjpaysdk.base.framework.container.view.components

import com.android.ttcjpaysdk.base.framework.container.view.base.abs.IViewUiInfo

/** Actions of the std error page's retry button and text link. */
class ErrorPageUiInfo(val onBtnClick: () -> Unit = {}, val onTextLinkClick: () -> Unit = {}) : IViewUiInfo

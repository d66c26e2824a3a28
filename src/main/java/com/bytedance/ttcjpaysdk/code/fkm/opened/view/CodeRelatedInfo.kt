package com.bytedance.ttcjpaysdk.code.fkm.opened.view

/** What the pay-code page shows next to the code: the pay asset and the code's type. */
class CodeRelatedInfo(val assetName: String = "", val codeType: String = "")

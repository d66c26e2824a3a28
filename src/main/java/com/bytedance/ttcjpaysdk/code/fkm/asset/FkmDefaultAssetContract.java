/*
 * Contract whose view, built on the FKM MVP base view, displays a CodeRelatedInfo that is passed
 * to it.
 */
package com.bytedance.ttcjpaysdk.code.fkm.asset;

import com.bytedance.ttcjpaysdk.code.fkm.base.view.FkmBaseView;
import com.bytedance.ttcjpaysdk.code.fkm.opened.view.CodeRelatedInfo;

public interface FkmDefaultAssetContract {
    public interface IFkmDefaultAssetView extends FkmBaseView{
        void showCodeInfo(CodeRelatedInfo codeRelatedInfo);
    }
}

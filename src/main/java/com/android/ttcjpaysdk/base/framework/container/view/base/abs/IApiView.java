/*
 * Declares the theme getter that every std view exposes alongside ITheme's setter; U ties the view
 * to its controller's ui info type.
 */
package com.android.ttcjpaysdk.base.framework.container.view.base.abs;

import com.android.ttcjpaysdk.base.framework.container.abs.ITheme;
import com.android.ttcjpaysdk.base.framework.container.abs.Theme;

/**
 * What a created std view offers its controller's users. With ITheme.setTheme, Kotlin sees
 * {@code theme} as a read-write property.
 */
public interface IApiView<U extends IViewUiInfo> extends ITheme {
    Theme getTheme();
}

/*
 * Declares the single theme setter; IApiView pairs it with getTheme to form a property.
 */
package com.android.ttcjpaysdk.base.framework.container.abs;

/**
 * Something that follows a colour theme. Java, so that with IApiView's getTheme() Kotlin callers
 * can use both {@code apiView.theme = x} and {@code setTheme(x)}.
 */
public interface ITheme {
    void setTheme(Theme theme);
}

/*
 * A one-method handle; release is the page's only duty once it no longer needs the card.
 */
package com.android.ttcjpaysdk.base.service

/** A Lynx card made for a page; the page releases it when done. */
interface ICJLynxComponent {
    fun release()
}

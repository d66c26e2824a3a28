/*
 * Small helpers for the KMP pages: random UUID strings, image download, and bitmap version checks.
 */
package com.android.ttcjpaysdk.kmp.outer_common.utils

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

object UUID {
    fun generate(): String = java.util.UUID.randomUUID().toString()
}

/** Downloads the image at this URL; null when it cannot be read or decoded. */
suspend fun String.url2ImageBitmap(): ImageBitmap? = withContext(Dispatchers.IO) {
    // Runs on the IO dispatcher. A bad URL, a network failure or undecodable data all give null,
    // and use closes the stream.
    runCatching { URL(this@url2ImageBitmap).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()?.asImageBitmap()
}

/** The bitmap's content version, which changes when its pixels do. */
fun ImageBitmap.getVersion(): Int? = runCatching { asAndroidBitmap().generationId }.getOrNull()

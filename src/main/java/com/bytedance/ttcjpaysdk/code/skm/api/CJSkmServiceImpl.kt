/*
 * getDownloadPayeeCodeImg requests the code with the host user id and scene "download", then hands
 * back either a drawn card or null. savePayeeCodeToAlbum first settles the storage permission on
 * systems below API 29. save then fetches the card again, and insertToAlbum writes it as a JPEG
 * through the content resolver, ending with one of the SAVE_ codes. Every save makes a fresh
 * request; no image is kept.
 */
package com.bytedance.ttcjpaysdk.code.skm.api

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.android.ttcjpaysdk.base.framework.CJPayActivityManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeSaveCodeImgCallback
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeVoiceBroadcastAbility
import com.bytedance.ttcjpaysdk.code.skm.net.CJSkmPayeeRequester
import com.bytedance.ttcjpaysdk.code.skm.payee.bean.CJSkmPayeeApplyCodeResult
import com.bytedance.ttcjpaysdk.code.skm.payee.bean.req.CJSkmPayeeCodeReqBean
import com.bytedance.ttcjpaysdk.code.skm.permission.CJSkmPermissionGuideHelper
import com.bytedance.ttcjpaysdk.code.skm.utils.CJSkmLogger
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The payee-code service: fetches the user's payee code from the server and draws it as a QR
 * code on a 2:3 card with the payee's name; saves that card to the album through MediaStore
 * (asking for the storage permission first where the system needs it).
 */
class CJSkmServiceImpl : CJSkmService {
    override val voiceBroadcastAbility: PayeeVoiceBroadcastAbility = CJSkmVoiceBroadcastAbility()

    override fun getDownloadPayeeCodeImg(callback: PayeeSaveCodeImgCallback) {
        CJSkmPayeeRequester.requestCode(CJSkmPayeeCodeReqBean(CJEnv.getHostUserId(), "download")) { result ->
            CJSkmLogger.i(TAG, "payee code: code=${result?.code}")
            val codeUrl = result?.codeUrl
            // A non-success code and an empty URL both give null, so callers can't tell the two
            // apart.
            if (result?.code != CJSkmPayeeRequester.CODE_SUCCESS || codeUrl.isNullOrEmpty()) {
                callback.onGetImgResult(null)
            } else {
                callback.onGetImgResult(drawCodeCard(codeUrl, result))
            }
        }
    }

    override fun savePayeeCodeToAlbum(context: Context, callback: PayeeSaveCodeImgCallback) {
        // From API 29, MediaStore inserts need no storage permission, so only older systems check
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // A non-Activity context falls back to the current activity. With neither, the save
            // ends as SAVE_NO_PERMISSION without asking.
            val activity = context as? Activity ?: CJPayActivityManager.currentActivity()
                ?: return callback.onSaveImgResult(SAVE_NO_PERMISSION)
            val intent = ActivityResultContracts.RequestPermission().createIntent(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            CJSkmPermissionGuideHelper.startGuide(activity, CJSkmPermissionGuideHelper.RequestInfo(intent, REQUEST_CODE_STORAGE,
                object : CJSkmPermissionGuideHelper.RequestCallback {
                    override fun onResult(granted: Boolean) {
                        if (granted) save(context, callback) else callback.onSaveImgResult(SAVE_NO_PERMISSION)
                    }
                }))
            return
        }
        save(context, callback)
    }

    private fun save(context: Context, callback: PayeeSaveCodeImgCallback) {
        getDownloadPayeeCodeImg(object : PayeeSaveCodeImgCallback {
            override fun onGetImgResult(codeImg: Bitmap?) {
                // No code image ends as SAVE_NO_CODE (0), and nothing is written.
                if (codeImg == null) return callback.onSaveImgResult(SAVE_NO_CODE)
                callback.onSaveImgResult(if (insertToAlbum(context, codeImg)) SAVE_SUCCESS else SAVE_WRITE_FAILED)
            }
        })
    }

    private fun insertToAlbum(context: Context, image: Bitmap): Boolean {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            // The millisecond timestamp keeps repeated saves from clashing on the name.
            put(MediaStore.Images.Media.DISPLAY_NAME, "payee_code_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH is set only from API 29, where the column exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/")
        }
        return try {
            // A null uri means no row was created, so there is nothing to clean up.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            // A missing stream or a failed compress counts as not written; JPEG quality is 90 of
            // 100.
            val written = resolver.openOutputStream(uri)?.use { image.compress(Bitmap.CompressFormat.JPEG, 90, it) } ?: false
            // Removes the empty row so the album keeps no broken entry.
            if (!written) resolver.delete(uri, null, null)
            CJSkmLogger.i(TAG, "saved to $uri: $written")
            written
        } catch (e: Exception) {
            CJSkmLogger.e(TAG, "save failed: $e")
            false
        }
    }

    /** The QR code of [codeUrl] on a white card, the payee's name below it. */
    private fun drawCodeCard(codeUrl: String, result: CJSkmPayeeApplyCodeResult): Bitmap {
        // A margin of 1 module replaces the library's default quiet zone; the matrix is QR_SIZE
        // square.
        val matrix = QRCodeWriter().encode(codeUrl, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, mapOf(EncodeHintType.MARGIN to 1))
        // Row-major order: index i is x = i % 420, y = i / 420; for example, i = 421 is pixel (1,
        // 1).
        val pixels = IntArray(QR_SIZE * QR_SIZE) { i -> if (matrix.get(i % QR_SIZE, i / QR_SIZE)) Color.BLACK else Color.WHITE }
        val qr = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888)
        val card = Bitmap.createBitmap(CARD_WIDTH, CARD_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(card)
        canvas.drawColor(Color.WHITE)
        // Centred horizontally at (504 − 420) / 2 = 42 px from the left and 96 px from the top, so
        // the QR code spans y 96 to 516.
        canvas.drawBitmap(qr, ((CARD_WIDTH - QR_SIZE) / 2).toFloat(), QR_TOP.toFloat(), null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 36f
            textAlign = Paint.Align.CENTER
        }
        // The baseline sits 80 px below the QR code (96 + 420 + 80 = 596), centred at x 252. A
        // null name draws an empty string.
        canvas.drawText(result.payeeName.orEmpty(), CARD_WIDTH / 2f, (QR_TOP + QR_SIZE + 80).toFloat(), paint)
        return card
    }

    companion object {
        private const val TAG = "SkmService"
        /**
         * Result codes of onSaveImgResult; only SAVE_SUCCESS (1) means the image was written.
         */
        const val SAVE_SUCCESS = 1
        const val SAVE_NO_CODE = 0
        const val SAVE_WRITE_FAILED = 2
        const val SAVE_NO_PERMISSION = 3
        const val REQUEST_CODE_STORAGE = 1001
        /**
         * A 504 × 756 card has a 2:3 ratio.
         */
        private const val CARD_WIDTH = 504
        private const val CARD_HEIGHT = 756
        private const val QR_SIZE = 420
        private const val QR_TOP = 96
    }
}

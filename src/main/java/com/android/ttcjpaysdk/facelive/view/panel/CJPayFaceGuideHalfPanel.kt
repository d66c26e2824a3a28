/*
 * Runs a bottom half-height face verification guide panel. It fills title, subtitle, agreement
 * checkbox and confirm button from the optional page config, falling back to string resources, and
 * shows a scan image both inline and in a popup that ignores touches. When processFaceView gets a
 * face view event, it initializes the virtual face service, attaches a VE dependency and an end
 * callback to the face view, then adds the camera view to the popup anchor, either at once or
 * after a page push animation. A failure on that path releases the face view and asks the call
 * manager to degrade to the full type. faceViewEvent is the shared state: pause, resume and back
 * are forwarded to it, and it is cleared on error or release.
 */
package com.android.ttcjpaysdk.facelive.view.panel

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.android.ttcjpaysdk.base.framework.AnimUtil
import com.android.ttcjpaysdk.base.framework.CJPayAnimRootView
import com.android.ttcjpaysdk.base.framework.event.CJPayFaceViewProcessEvent
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.postDelaySafely
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckCallback
import com.android.ttcjpaysdk.base.theme.widget.CJPayCircleCheckBox
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayFakeBoldUtils
import com.android.ttcjpaysdk.facelive.core.CJPayFaceLiveManager
import com.android.ttcjpaysdk.facelive.data.CJPayFacePanelPageConfigParams
import com.android.ttcjpaysdk.facelive.utils.CJPayFaceGifController
import com.android.ttcjpaysdk.facelive.utils.CJPayFaceLiveLogUtil
import com.android.ttcjpaysdk.facelive.view.CJPayFaceGuideActivity
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayDoFaceLive
import com.bytedance.caijing.sdk.infra.base.api.face.FaceService
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.aweme.lite.cj_plugin.R

/**
 * Every constructor argument is passed to the base panel unchanged.
 */
class CJPayFaceGuideHalfPanel(
    type: Int,
    mode: Int,
    container: CJPayAnimRootView,
    params: CJPayFacePanelPageConfigParams?,
    ctx: CJPayFaceGuideActivity,
    action: CJPayFaceGuideBasePanel.CJPayFaceGuidePanelAction,
    isCloseIconVisible: Boolean
) : CJPayFaceGuideBasePanel(type, mode, container, params, ctx, action, isCloseIconVisible) {
    private var backImage: ImageView? = null
    private var scanContainer: FrameLayout? = null
    /**
     * Frame inside the panel that anchors the popup window and later holds the camera view added
     * by addCertView. It is hidden while the guide content is shown.
     */
    private var popupAnchorLayout: FrameLayout? = null
    private var scanGifView: ImageView? = null
    /**
     * Scan image inside the popup content. About 2500 ms after the camera view is added, it is
     * enlarged and swapped for a static image.
     */
    private var popupScanGifView: ImageView? = null
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    private var agreeCheckBox: CJPayCircleCheckBox? = null
    private var agreeText: TextView? = null
    private var confirmButton: TextView? = null
    private var loadingProgress: ProgressBar? = null

    private var infoLayout: LinearLayout? = null
    private var buttonContainer: FrameLayout? = null
    private var errorText: TextView? = null

    /**
     * Created in initViews with touch and focus turned off, so it only covers the anchor visually.
     */
    private var popupWindow: PopupWindow? = null
    private var popupContentLayout: FrameLayout? = null

    /**
     * Stored by processFaceView. Its iFaceView receives pause, resume, back and release calls. It
     * is set to null on every error and release path, so later forwards do nothing.
     */
    private var faceViewEvent: CJPayFaceViewProcessEvent? = null

    /**
     * The service lookup runs on first access in initViews and is reused for both scan images.
     */
    private val imgServiceLazy = lazy {
        CJServiceManager.getServiceNonNull(FrescoGifService::class.java)
    }

    /**
     * The layout is inflated without a parent and added to the container full width and pinned to
     * the bottom. Its height is getPanelHeight (504) converted from dp to pixels.
     */
    init {
        val rootView = LayoutInflater.from(ctx).inflate(1174863961, null)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPanelHeight().dp())
        layoutParams.gravity = Gravity.BOTTOM
        container.addContainerView(rootView, layoutParams)
    }

    override fun getPanelHeight(): Int {
        return 504
    }

    override val panelType: CJPayFaceBasePanel.PanelType get() {
        return CJPayFaceBasePanel.PanelType.FACE_GUIDE_HALF
    }

    override fun canDragClose(): Boolean {
        return false
    }

    override fun toggleCheckBox() {
        agreeCheckBox?.changeCheckStatus()
    }

    override fun onPause() {
        faceViewEvent?.iFaceView?.onPause()
    }

    /**
     * AnimUtil is resumed before the face view so animation state is ready when the camera
     * resumes.
     */
    override fun onResume() {
        AnimUtil.onResume(mCtx)
        faceViewEvent?.iFaceView?.onResume()
    }

    override fun getStartAlpha(): Float {
        return 0f
    }

    override fun getEndAlpha(): Float {
        return 0f
    }

    /**
     * Proceeding is allowed when the agreement box is visible and checked, or when it is gone
     * entirely. An INVISIBLE box, or a null box (its visibility reads as null), returns false.
     */
    override fun canProceed(): Boolean {
        return (agreeCheckBox?.visibility == View.VISIBLE && agreeCheckBox?.checkBox?.isChecked == true)
                || agreeCheckBox?.visibility == View.GONE
    }

    /**
     * The work is posted to the anchor so it runs after layout. Width is the physical screen width
     * and height is 220 dp (200 + 20). The y offset of -220 dp + 10 dp puts the popup's top 210 dp
     * above the anchor's bottom edge, so the popup's bottom ends 10 dp below it.
     */
    private fun showPopupLayer() {
        try {
            popupAnchorLayout?.post {
                val cameraContainerWidth = CJPayBasicUtils.getAbsolutePhysicalWidthOfScreen(mCtx)
                val cameraContainerHeight = 200.dp() + 20.dp()
                val betlowTopMargin = 10.dp()
                // Stops with only a log when the screen width is not positive or the popup height
                // is not below the screen height, leaving the popup unshown.
                if (cameraContainerWidth <= 0 || cameraContainerHeight <= 200.dp() ||
                    cameraContainerHeight >= CJPayBasicUtils.getScreenHeight(mCtx)
                ) {
                    CJLogger.e("CJPayFaceGuideHalfPanel", "addLayer exception position exception")
                    return@post
                }

                // The layout params are assigned back so the new size applies before showing. If
                // the params are null, only a log is written.
                popupContentLayout?.layoutParams?.let { layerLayoutParams ->
                    layerLayoutParams.width = cameraContainerWidth
                    layerLayoutParams.height = cameraContainerHeight

                    popupContentLayout?.layoutParams = layerLayoutParams
                    // the popup is shown over the anchor, shifted up by its own height
                    popupWindow?.showAsDropDown(popupAnchorLayout, 0, -cameraContainerHeight + betlowTopMargin, 0)
                } ?: CJLogger.e("CJPayFaceGuideHalfPanel", "addLayer exception popConView layoutParams is null")
            }
        } catch (e: Throwable) {
            CJLogger.e("CJPayFaceGuideHalfPanel", "addLayer exception with:${e.message}")
        }
    }

    /**
     * Dismiss errors are logged and swallowed so the release and onEnd paths keep going.
     */
    private fun dismissPopupLayer() {
        try {
            popupWindow?.dismiss()
        } catch (e: Throwable) {
            CJLogger.e("CJPayFaceGuideHalfPanel", "removeLayer exception with:${e.message}")
        }
    }

    /**
     * Binds views from mRootView, builds both scan images and the popup window, and fills texts.
     * The back and confirm listeners read faceViewEvent, mIsUseGuideAnim and mBtnText when
     * clicked, not when set.
     */
    override fun initViews() {
        mRootView.findViewById<View?>(R.id.cj_pay_full_guide_face_root_view)

        backImage = mRootView.findViewById(R.id.cj_pay_face_guide_back_image)
        scanContainer = mRootView.findViewById(R.id.cj_pay_face_guide_scan_container)
        popupAnchorLayout = mRootView.findViewById(R.id.cj_pay_face_scan_image_popup_anchor_layout)
        // The scan view comes from the image service rather than the layout. It is centered at 200
        // dp square in the scan container.
        scanGifView = imgServiceLazy.value.getSimpleDraweeView(mCtx)
        scanContainer?.addView(scanGifView, FrameLayout.LayoutParams(200.dp(), 200.dp()).apply {
            gravity = Gravity.CENTER
        })
        titleText = mRootView.findViewById(R.id.cj_pay_face_guide_title)
        subtitleText = mRootView.findViewById(R.id.cj_pay_face_guide_subtitle)
        agreeCheckBox = mRootView.findViewById(R.id.cj_pay_face_guide_agree_checkbox)
        agreeText = mRootView.findViewById(R.id.cj_pay_face_guide_agree_text)
        confirmButton = mRootView.findViewById(R.id.cj_pay_face_guide_ok_button)
        loadingProgress = mRootView.findViewById(R.id.cj_pay_face_guide_loading_progress)
        infoLayout = mRootView.findViewById(R.id.cj_pay_face_guide_info_layout)
        buttonContainer = mRootView.findViewById(R.id.cj_pay_face_guide_button_container)
        errorText = mRootView.findViewById(R.id.cj_pay_button_error_text)

        // Uses the activity's inflater, so mCtx must be an Activity or the cast throws.
        val popupView =
            (mCtx as Activity).layoutInflater.inflate(1174863960, null) as FrameLayout
        popupContentLayout = popupView.findViewById(R.id.cj_pay_face_scan_image_popup_root_frame)
        popupContentLayout?.setOnClickListener(null)
        popupScanGifView = imgServiceLazy.value.getSimpleDraweeView(mCtx)
        popupContentLayout?.addView(popupScanGifView, FrameLayout.LayoutParams(200.dp(), 200.dp()).apply {
            gravity = Gravity.CENTER
        })

        // The focusable flag passed to the constructor is overridden right away. With touchable
        // off, touch events go to the window below the popup.
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = false
            isTouchable = false
            isFocusable = false
        }
        popupWindow?.setAnimationStyle(1174994945)

        // 初始化扫描图片
        scanGifView?.let { view ->
            view.layoutParams.width = 200.dp()
            view.layoutParams.height = 200.dp()
            view.scaleType = ImageView.ScaleType.FIT_XY
            // A cached bitmap is used directly when it exists and is not recycled. Otherwise the
            // image loads asynchronously, and on failure a background resource is set instead.
            val frescoGifService = CJPayFaceGifController.frescoGifService
            val gifImageBitmap = frescoGifService.getCacheImageWithUrl(
                CJEnv.getApplication(),
                "https://static.cdn.example/face/scan_bg.png"
            )
            if (gifImageBitmap != null && !gifImageBitmap.isRecycled) {
                view.setImageBitmap(gifImageBitmap)
                return@let
            }

            CJPayFaceGifController().loadFaceGifIcon(view, "https://static.cdn.example/face/scan_bg.png", object : ImageLoadListener {
                override fun onFailure(id: String?, ex: Throwable?) {
                    CJLogger.e(
                        "CJPayFaceGuideHalfPanel",
                        "scanView icon load error:${ex?.message ?: "unknown"}"
                    )
                    view.setBackgroundResource(1174732932)
                }

                override fun onFinalImageSet(id: String?, animatable: Animatable?) {

                }
            })
        }
        // The popup copy uses the same cached-or-load logic as the inline image. It also sets
        // center gravity, because its params come from the FrameLayout it was added to.
        popupScanGifView?.let { view ->

            view.layoutParams.width = 200.dp()
            view.layoutParams.height = 200.dp()
            (view.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
            view.scaleType = ImageView.ScaleType.FIT_XY
            val frescoGifService = CJPayFaceGifController.frescoGifService
            val gifImageBitmap = frescoGifService.getCacheImageWithUrl(
                CJEnv.getApplication(),
                "https://static.cdn.example/face/scan_bg.png"
            )
            if (gifImageBitmap != null && !gifImageBitmap.isRecycled) {
                view.setImageBitmap(gifImageBitmap)
                return@let
            }

            CJPayFaceGifController().loadFaceGifIcon(view, "https://static.cdn.example/face/scan_bg.png", object : ImageLoadListener {
                override fun onFailure(id: String?, ex: Throwable?) {
                    CJLogger.e(
                        "CJPayFaceGuideHalfPanel",
                        "scanView icon load error:${ex?.message ?: "unknown"}"
                    )
                    view.setBackgroundResource(1174732932)
                }

                override fun onFinalImageSet(id: String?, animatable: Animatable?) {
                }
            })
        }


        CJPayFakeBoldUtils.fakeBold(titleText)
        CJPayFakeBoldUtils.fakeBold(confirmButton)
        // The title falls back to a string resource when params is null or its main title is
        // blank. The subtitle does the same with subhead_desc.
        val params = faceConfigParams
        if (params != null && !params.main_title_desc.isNullOrBlank()) {
            titleText?.text = params.main_title_desc
        } else {
            titleText?.text = mCtx.resources.getString(1174929858)
        }

        subtitleText?.text =
            if (!params?.subhead_desc.isNullOrBlank()) params?.subhead_desc else mCtx.resources.getString(1174929857)
        // The button text field depends on isSigned. For example, a signed user whose
        // signed_button_desc is blank gets the resource default, even if unsigned_button_desc is
        // set.
        val defaultButtonText = if (isSigned) {
            params?.signed_button_desc
        } else {
            params?.unsigned_button_desc
        }
        val buttonText =
            if (!defaultButtonText.isNullOrBlank()) defaultButtonText else mCtx.resources.getString(1174929826)
        updateButtonText(buttonText)
        inittializeAgreementCheckBox(agreeText, agreeCheckBox)

        // Before the guide animation starts, back closes the activity. Once the camera view is in
        // use, back goes to the face view, and nothing happens if faceViewEvent is already null.
        backImage?.setOnClickListener {
            CJPayFaceLiveLogUtil.logFaceLiveEvent("wallet_alivecheck_fullpage_return_click", null)
            if (!mIsUseGuideAnim) {
                mCtx.onBackPressed()
                return@setOnClickListener
            }
            faceViewEvent?.iFaceView?.onBackPressed()
        }
        // A click passes the current mBtnText and true to setConfirmButtonState, which does the
        // rest of the handling.
        confirmButton?.setOnClickListener{
            setConfirmButtonState(mBtnText, true)
        }
    }

    /**
     * showPopupLayer runs again only if the popup is already showing, so size and offset are
     * recomputed for the new screen width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (mIsUseGuideAnim && popupWindow?.isShowing == true) {
            showPopupLayer()
        }
    }

    /**
     * The steps run in order: log, release the face view, degrade to the full type, then drop the
     * event so later pause and resume calls no longer reach the face view.
     */
    private fun releaseWithError(msg: String) {
        CJLogger.e("CJPayFaceGuideHalfPanel", msg)
        faceViewEvent?.iFaceView?.release()
        faceCheckCallManager.degradeToFullType()
        faceViewEvent = null
    }

    /**
     * The incoming text is only checked for emptiness. An empty string blanks the button, as
     * showLoading does. Any other string is replaced by a resource chosen by isSigned.
     */
    override fun setConfirmButtonText(str: String) {
        confirmButton?.let { btn ->
            if (isSigned) {
                btn.text = if (str == "") {
                    ""
                } else {
                    mCtx.resources.getString(1174929827)
                }
            } else {
                btn.text = if (str == "") {
                    ""
                } else {
                    mCtx.resources.getString(1174929826)
                }
            }
        }
    }

    /**
     * While loading, interaction is turned off, the spinner shows and the button is blanked. When
     * loading ends, the spinner hides and mBtnText is restored.
     */
    override fun showLoading(isLoading: Boolean) {
        faceCheckCallManager.setLoading(isLoading)
        faceCheckCallManager.setInteractionEnabled(isLoading.not())
        if (isLoading) {
            loadingProgress?.visibility = View.VISIBLE
            updateButtonText("")
        } else {
            loadingProgress?.visibility = View.GONE
            updateButtonText(mBtnText)
        }
    }

    /**
     * mIsUseGuideAnim is set before showErrorView, which hides the guide content and reveals the
     * anchor. Then the popup is shown, a 2500 ms delayed step is queued, and the camera view is
     * added at the anchor's top center.
     */
    private fun addCertView(view: View?) {
        mIsUseGuideAnim = true
        // 隐藏错误提示
        showErrorView(false)

        showPopupLayer()
        popupAnchorLayout?.postDelaySafely({
            // After the delay, the popup image grows to 220 dp, anchored bottom center, gets a
            // static image, and the popup background turns transparent.
            popupScanGifView?.let { view ->
                view.layoutParams?.let { it ->
                    it.width = 200.dp() + 20.dp()
                    it.height = 200.dp() + 20.dp()
                    (it as? FrameLayout.LayoutParams)?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    view.layoutParams = it
                }
                view.scaleType = ImageView.ScaleType.FIT_XY
                view.setImageResource(1174733181)
            }
            popupContentLayout?.setBackgroundColor(Color.TRANSPARENT)
        }, 2500)
        popupAnchorLayout?.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        })
    }

    /**
     * All guide content is always hidden and the anchor shown. The error text appears only when
     * isShow is true and the guide animation is in use. For example, showPanel(false, true) before
     * any camera view still keeps the error hidden.
     */
    private fun showErrorView(isShow: Boolean) {
        titleText?.viewGone()
        subtitleText?.viewGone()
        infoLayout?.viewGone()
        buttonContainer?.viewGone()
        scanContainer?.viewGone()
        if (isShow && mIsUseGuideAnim) {
            errorText?.viewVisible()
        } else {
            errorText?.viewGone()
        }
        popupAnchorLayout?.viewVisible()
    }

    override fun processFaceView(event: CJPayFaceViewProcessEvent) {
        // The event is stored before the checks so releaseWithError can release its face view and
        // then clear it.
        faceViewEvent = event

        val faceView = event.iFaceView
        if (faceView == null) {
            releaseWithError("degrade full type for cert SDK return event.iFaceView is null")
            return
        }
        val cameraView = faceView.view
        if (cameraView == null) {
            releaseWithError("degrade full type for cert SDK return camera view is null")
            return
        }

        try {
            // The stage is reported as started here. The callback reports it as ended on both the
            // finishing path and the normal path.
            faceCheckCallManager.onFaceStageChanged(
                true,
                !CJPayFaceLiveManager.isShowHalfPage(isSigned, faceConfigParams),
                ICJPayFaceCheckCallback.FaceStageType.TICKET_GET
            )
            // The virtual init passes the configured sex, or M when params or the field is null.
            CJServiceManager.getServiceNonNull(FaceService::class.java).initVirtual(
                listOf(faceConfigParams?.sex ?: "M"),
                object : FaceService.IFaceServiceCallback<Boolean> {
                    override fun callback(result: Boolean) {
                        // If the activity is gone or finishing, the face view is released, a
                        // failed result with code -1 is reported and the stage is ended. No
                        // degrade happens on this path.
                        if (mCtx == null || mCtx?.isFinishing == true) {
                            CJLogger.e("CJPayFaceGuideHalfPanel", "ctx is null or isFinishing")
                            faceView.release()
                            faceCheckCallManager.onFaceLiveResult(false, "-1", "ctx is null or isFinishing")
                            faceCheckCallManager.onFaceStageChanged(
                                false,
                                !CJPayFaceLiveManager.isShowHalfPage(isSigned, faceConfigParams),
                                ICJPayFaceCheckCallback.FaceStageType.TICKET_GET
                            )
                            faceViewEvent = null
                            return
                        }

                        // The rest runs on the UI thread because it changes views and starts
                        // animations.
                        mCtx?.runOnUiThread {
                            faceCheckCallManager.onFaceStageChanged(
                                false,
                                !CJPayFaceLiveManager.isShowHalfPage(isSigned, faceConfigParams),
                                ICJPayFaceCheckCallback.FaceStageType.TICKET_GET
                            )
                            // 资源加载成功
                            if (result) {
                                faceView.setSize(200.dp(), 200.dp())
                                // The VE dependency forwards init, image frames and release to the
                                // face service, which is looked up on each call.
                                faceView.setVeDependency(object : TTCJPayDoFaceLive.ICJPayFaceVEDependency {
                                    override fun release() {
                                        CJServiceManager.getServiceNonNull(FaceService::class.java).release()
                                    }

                                    override fun init(surfaceView: SurfaceView) {
                                        CJServiceManager.getServiceNonNull(FaceService::class.java).init(surfaceView)
                                    }

                                    override fun setImage(data: ByteArray?, width: Int, height: Int) {
                                        CJServiceManager.getServiceNonNull(FaceService::class.java).setImage(data, width, height)
                                    }
                                })
                                // When the face view ends, the popup is dismissed, the camera view
                                // is removed from the anchor, and the scan container and error
                                // text are shown.
                                faceView.setCallback(object : TTCJPayDoFaceLive.ICJPayFaceViewCallback {
                                    override fun onEnd() {
                                        dismissPopupLayer()
                                        popupAnchorLayout?.removeAllViews()
                                        scanContainer?.viewVisible()
                                        errorText?.viewVisible()
                                    }
                                })

                                // On the half-page path, the camera view is added only after the
                                // push animation ends. An animation error degrades instead.
                                if (CJPayFaceLiveManager.isShowHalfPage(isSigned, faceConfigParams)) {
                                    AnimUtil.pushPage(mCtx, object : AnimUtil.IAnimationCallback {
                                        override fun onStartCallback() {}

                                        override fun onEndCallback() {
                                            addCertView(cameraView)
                                        }

                                        override fun onError(errorType: AnimUtil.ErrorType) {
                                            releaseWithError("degrade full type for half page show in error}")
                                        }
                                    })
                                } else {
                                    addCertView(cameraView)
                                }
                            } else {
                                releaseWithError("degrade full type for effect resource failed")
                            }
                        }
                    }
                }
            )
            // Only exceptions thrown before the callback returns control reach the catch below.
            // Errors inside the later callback are handled by its own branches.
            return
        } catch (e: Throwable) {
            releaseWithError("degrade full type for adding camera view exception with:${e.message}")
        }
    }

    /**
     * Whichever branch runs, the root view is made visible and interaction is turned off. Showing
     * restores the guide content, hides the anchor and error text, pushes the page and logs an
     * impression. Hiding passes isNeedAnim to showErrorView as its flag.
     */
    override fun showPanel(isShow: Boolean, isNeedAnim: Boolean) {
        mRootView.viewVisible()

        faceCheckCallManager.setInteractionEnabled(false)

        if (isShow) {
            popupAnchorLayout?.viewGone()
            titleText?.viewVisible()
            subtitleText?.viewVisible()
            infoLayout?.viewVisible()
            buttonContainer?.viewVisible()

            scanContainer?.viewVisible()
            errorText?.viewGone()

            AnimUtil.pushPage(mCtx)

            CJPayFaceLiveLogUtil.logFaceLiveEvent("wallet_alivecheck_fullpage_imp", null)
        } else {
            showErrorView(isNeedAnim)
        }
    }

    /**
     * Teardown dismisses the popup, clears the anchor, notifies AnimUtil, drops faceViewEvent,
     * then calls the base release and finishTask. Without animation it runs at once. With
     * animation it runs after popPage ends, and also when popPage reports an error.
     */
    override fun release(finishTask: (() -> Unit)?, hasAnim: Boolean, isFinishForException: Boolean) {
        val afterReleaseTask: () -> Unit = {
            dismissPopupLayer()
            popupAnchorLayout?.removeAllViews()
            AnimUtil.onActivityDestroy(mCtx)
            faceViewEvent = null
            dismissPopupLayer()
            super.release(finishTask, hasAnim, isFinishForException)
            finishTask?.invoke()
        }

        runCatching {
            if (!hasAnim) {
                afterReleaseTask()
            } else {
                AnimUtil.popPage(mCtx, object : AnimUtil.IAnimationCallback {
                    override fun onEndCallback() {
                        afterReleaseTask()
                    }

                    override fun onError(errorType: AnimUtil.ErrorType) {
                        afterReleaseTask()
                    }

                })
            }
        }.onFailure {
            // If anything in the block throws, the activity is finished only when
            // isFinishForException is true.
            if (isFinishForException) {
                mCtx?.finish()
            }
        }
    }

    companion object
}

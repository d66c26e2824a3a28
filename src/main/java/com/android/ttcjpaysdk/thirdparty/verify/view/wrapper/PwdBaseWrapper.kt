/*
 * Drives a payment password panel with three pages: verifying an existing password, entering a new
 * password, and confirming that new password. The class inflates a subclass-chosen layout into the
 * given container and looks up the views it controls. initViews reads pwd_type from params to pick
 * the starting page and wires the input paths. setPageStatus moves between pages, with optional
 * 500 ms slide animations. Typed digits from the edit texts' completion listener or the talkback
 * keyboard land in currentPwd and go out through host-set listener interfaces. pageStatus is the
 * shared state that every input, reset and error path checks. The small classes at the end hold
 * the wrapper and forward animation ends and clicks back to it.
 */
package com.android.ttcjpaysdk.thirdparty.verify.view.wrapper

import android.text.TextUtils
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.dip2px
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewInvisible
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.service.bean.VoucherDialogExpandResult
import com.android.ttcjpaysdk.base.ui.CJPayNewLoadingWrapper
import com.android.ttcjpaysdk.base.ui.Utils.AssetLogUtils
import com.android.ttcjpaysdk.base.ui.Utils.CJPayBrandPromotionUtils
import com.android.ttcjpaysdk.base.ui.Utils.CJPaySecurityLoadingHelper
import com.android.ttcjpaysdk.base.ui.component.CJLoading
import com.android.ttcjpaysdk.base.ui.component.CJToast
import com.android.ttcjpaysdk.base.ui.component.input.BasePwdEditText
import com.android.ttcjpaysdk.base.ui.component.input.CJPwdInputLayout
import com.android.ttcjpaysdk.base.ui.component.input.PwdEditTextNoiseReduction
import com.android.ttcjpaysdk.base.ui.component.keyboard.CJNumKeyboardView
import com.android.ttcjpaysdk.base.ui.component.pop.CJPopover
import com.android.ttcjpaysdk.base.ui.data.CJPayTopRightBtnInfo
import com.android.ttcjpaysdk.base.ui.widget.CJPayTalkbackKeyboardView
import com.android.ttcjpaysdk.base.ui.widget.TalkbackKeyboardNoiseReductionView
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.thirdparty.data.ForgetPwdInfo
import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo
import com.android.ttcjpaysdk.thirdparty.data.TradeConfirmResultInfo
import com.android.ttcjpaysdk.thirdparty.verify.utils.CJPayVerifyHelperUtils
import com.android.ttcjpaysdk.thirdparty.verify.utils.NewPwdUtil
import com.android.ttcjpaysdk.thirdparty.verify.utils.PwdHelper
import com.android.ttcjpaysdk.thirdparty.verify.view.VerifyPasswordFragment
import com.android.ttcjpaysdk.thirdparty.view.wrapper.CJAmountViewWrapper
import com.android.ttcjpaysdk.thirdparty.view.wrapper.CJPayVoucherWrapper
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.bytex.async.stack.TransmitHandler
import kotlin.jvm.internal.Ref

/**
 * Subclasses supply layoutId and topMarginDp, and both are read while this base class is still
 * being constructed (inflate and init). An override backed by a subclass field would still be 0 at
 * that point, so overrides should be getters that return constants. contentView must be a non-null
 * ViewGroup, or the inflate call throws.
 */
abstract class PwdBaseWrapper(val contentView: View?, val params: VerifyPasswordFragment.GetParams?) : BaseWrapper(contentView) {

    /**
     * Assigned in initSecurityLoadingHelper. While it is null, the old-loading branch of
     * showSecurityLoading runs defaultLoadingTask instead of the helper.
     */
    var securityLoadingHelper: CJPaySecurityLoadingHelper? = null
    var numKeyboardView:CJNumKeyboardView? = null
    var tipsAbovePwdWrapper: TipsAbovePwdWrapper? = null
    /**
     * When usePwdInputLayout is true, the verify page reads input, forget-password clicks and
     * error tips through this layout. In that case pwdEditText, forgetPwdView and errorTipsWrapper
     * are bypassed.
     */
    var pwdInputLayout: CJPwdInputLayout? = null
    var usePwdInputLayout = false // 是否使用新收银台密码输入框布局
    /**
     * Kept so that showDescPopover can skip a request while an earlier popover is still showing.
     */
    var popover: CJPopover? = null

    /**
     * Besides handling back clicks, its isBackIconEnabled decides whether the back view shows the
     * close icon or the arrow icon.
     */
    var onBackViewListener: OnBackViewListener? = null

    /**
     * Notified at the end of every setPageStatus call, including calls with NONE, which change no
     * views.
     */
    var onPageStatusChangeListener: OnPageStatusChangeListener? = null

    var onForgetPwdViewListener: OnForgetPwdViewListener? = null

    /**
     * onPwdInput receives the full entry and pageStatus.ordinal: 1 while verifying, 2 for the
     * first new-password entry, 3 for the confirmation.
     */
    var onPwdEditTextViewListener: OnPwdEditTextViewListener? = null

    /**
     * Called after each talkback key input, once currentPwd already holds the updated text.
     */
    var onPwdKeyboardViewListener: OnPwdKeyboardViewListener? = null

    var onErrorTipsViewListener: OnErrorTipsViewListener? = null

    /**
     * Called on each top-right text click, after any change-password fields have been cleared.
     */
    var onRightTextViewListener: OnRightTextViewListener? = null

    /**
     * Invoked by the PwdBaseWrapperUpdateErrorTipView31 and 41 click handlers with an action and a
     * description.
     */
    var onTopRightForgetPwdListener: OnTopRightForgetPwdListener? = null

    // 生物引导弹框处理

    var onPreBioGuideListener: OnPreBioGuideListener? = null

    //免密引导弹框处理

    var onPreNoPwdGuideListener: OnPreNoPwdGuideListener? = null

    var onPayTypeListener: OnPayTypeListener? = null

    // 推荐产品处理

    var onRecommendListener: OnRecommendListener? = null

    var onRecommendActiveCredit: OnRecommendActiveCredit? = null

    /**
     * Latest entered digits. resetPwdInput sets it to an empty string. The completion listener
     * stores the finished text here, and talkback input stores the field's current text.
     */
    var currentPwd: String? = null
    /**
     * Title of the verify page, captured when moving from VERIFY_PWD to CHANGE_PWD and restored on
     * the way back. If it is empty, the default input-password string is used instead.
     */
    var savedTitle: String? = null
    /**
     * First and second step titles are filled in by initViews from pwd_type and server overrides.
     * setPageStatus applies them when entering the change-password steps.
     */
    var firstPageTitle: String? = null
    var secondPageTitle: String? = null
    /**
     * Cleared by the top-right text click in both change-password steps.
     */
    var confirmPwdText: String? = null
    /**
     * Measured height of the new pwd loading layout, recorded by initSecurityLoadingHelper. It
     * stays 0 if that layout is missing or has not been measured yet.
     */
    var loadingLayoutHeight = 0

    /**
     * With a non-null root, inflate attaches the layout and returns the root itself. So
     * inflatedView is contentView, and its child at index 0 is the root of the inflated layout.
     */
    val inflatedView: View = LayoutInflater.from(context).inflate(layoutId, contentView as ViewGroup)
    /**
     * Constraint target for panel loading and the description popover. Lookups here return null
     * when the layout has no such id.
     */
    val anchorView: View? = contentView?.findViewById(R.id.anchor_view)

    /**
     * Runs after inflatedView is set but before the view lookups below. It sizes the inflated root
     * to topMarginDp converted to pixels; for example, 470 dp at density 3 gives 1410 px.
     */
    init {
        setContentHeight(topMarginDp.toFloat().dip2px(context))
    }

    /**
     * Each lookup below is nullable and yields null when the subclass layout lacks that id, so
     * every later use goes through ?.
     */
    val securityLoadingContainer: FrameLayout? = contentView?.findViewById(R.id.cj_pay_new_loading_layout)
    val backView: ImageView? = contentView?.findViewById(R.id.cj_pay_common_head_view)
    val titleView: TextView? = contentView?.findViewById(R.id.cj_pay_neu_title)
    val topRightTextView: TextView? = contentView?.findViewById(R.id.cj_pay_top_right_tv)
    val descView: TextView? = contentView?.findViewById(R.id.cj_pay_traditional_desc_container)
    /**
     * Amount and discount wrappers are open. Later code branches on their runtime type:
     * VerifyAmountWrapper or CJAmountViewWrapper for amount, and VerifyDiscountBaseWrapper,
     * CJPayVoucherWrapper or a plain BaseWrapper for discount.
     */
    open val amountWrapper: BaseWrapper = VerifyAmountWrapper(contentView, params?.amountInfo)
    open val discountWrapper: BaseWrapper = OldVerifyDiscountWrapper(contentView, params?.amountInfo)
    val combineWrapper = VerifyCombineWrapper(contentView, params?.amountInfo)

    val pwdEditText: PwdEditTextNoiseReduction? =
        contentView?.findViewById(R.id.cj_pay_fragment_password_edittext)
    val verifyPwdLayout: ConstraintLayout? =
        contentView?.findViewById(R.id.cj_pay_above_pwd_layout)
    val changePwdFirstLayout: ConstraintLayout? =
        contentView?.findViewById(R.id.cj_pay_fragment_change_pwd_first_login_layout)
    val pwdTipsView: TextView? = contentView?.findViewById(R.id.cj_pay_fragment_pwd_tips)
    val pwdInputErrorView: TextView? = contentView?.findViewById(R.id.cj_pay_pwd_input_error)
    val changePwdEditText: PwdEditTextNoiseReduction? =
        contentView?.findViewById(R.id.cj_pay_fragment_change_pwd_first_edittext)
    val confirmPwdLayout: ConstraintLayout? =
        contentView?.findViewById(R.id.cj_pay_fragment_change_pwd_confirm_login_layout)
    val confirmPwdHintView: TextView? =
        contentView?.findViewById(R.id.cj_pay_fragment_second_pwd_tips)
    val confirmPwdErrorView: TextView? = contentView?.findViewById(R.id.cj_pay_pwd_setting_error)
    val confirmPwdEditText: PwdEditTextNoiseReduction? =
        contentView?.findViewById(R.id.cj_pay_fragment_change_pwd_confirm_edittext)
    val forgetPwdView: TextView? = contentView?.findViewById(R.id.cj_pay_forgot_pwd)
    /**
     * Shows inline error tips on the verify page when usePwdInputLayout is false.
     */
    var errorTipsWrapper: VerifyErrorTipsWrapper? = VerifyErrorTipsWrapper(contentView, params)
    var talkbackKeyboardView: TalkbackKeyboardNoiseReductionView? =
        contentView?.findViewById(R.id.cj_pay_verify_info_talkback_keyboard)
    val newLoadingContainer: FrameLayout? = contentView?.findViewById(R.id.cj_pay_new_loading_container)
    val bottomView:View? = contentView?.findViewById(R.id.cj_pay_retention_tips_text)
    /**
     * Current page. Talkback input, resets, error display and forget-password handling all branch
     * on it. It changes only through setPageStatus.
     */
    var pageStatus = PageStatus.VERIFY_PWD
    /**
     * Starting page chosen by initViews from pwd_type: CHANGE_PWD for set or reset flows,
     * otherwise VERIFY_PWD.
     */
    var initialPageStatus = PageStatus.VERIFY_PWD
    val logTag = "PwdBaseWrapper"

    abstract val layoutId: Int

    abstract val topMarginDp: Int

    /**
     * Three padding values, all zero unless a subclass overrides them.
     */
    open val defaultPaddings: IntArray
        get() = intArrayOf(0, 0, 0)

    /**
     * Height of the inflated root from its last measure pass, so it is 0 before the first layout.
     * Any failure, such as the container having no child, yields null.
     */
    val measuredHeight: Int?
        get() = try {
            (inflatedView as ViewGroup).getChildAt(0).measuredHeight
        } catch (e: Throwable) {
            null
        }

    /**
     * Uses a string resource referenced by numeric id and passes it through getMiddleTitle.
     * initViews applies it 500 ms after showing a default title, and setupPageViews applies it
     * directly.
     */
    open val titleText: String
        get() = CJPayBrandPromotionUtils.getMiddleTitle(context.resources.getString(1174930202))

    open val subTitleText: String
        get() = ""

    open val pwdHintText: String
        get() = ""

    open val forgetPwdText: String
        get() = ""

    open val bottomText: String
        get() = ""

    /**
     * Hooks for subclasses; the base answers false for each.
     */
    open fun isCustomKeyboard(): Boolean = false

    open fun isDiscountDefault(): Boolean = false

    open fun isCustomLoading(): Boolean = false

    fun setMerchantPayGift(merchantPayGift: String) {
    }

    open fun onPageShown() {
    }

    open fun onPageHidden() {
    }

    open fun onSubPayTypeSelected(subPayInfo: FrontSubPayTypeInfo) {
    }

    open fun onSubPayTypeShown(subPayInfo: FrontSubPayTypeInfo) {
    }

    open fun onSubPayTypeClicked(subPayInfo: FrontSubPayTypeInfo) {
    }

    open fun onSubPayTypeHidden(subPayInfo: FrontSubPayTypeInfo) {
    }

    /**
     * No-op hooks for subclasses. The base calls onLoadingStateChanged with false on every reset
     * and talkback delete, and the default loading task forwards show state to it.
     */
    open fun onPwdStatusUpdate(status: String, gotoPageType: String? = "") {
    }

    open fun onLoadingStateChanged(isLoading: Boolean) {
    }

    open fun onPanelStateChanged(isPanelLoading: Boolean) {
    }

    open fun onKeyboardStateChanged(isPanelLoading: Boolean) {
    }

    /**
     * On the verify page, this clears the loading state of pwdInputLayout or hides
     * errorTipsWrapper tips. On either change step, it always returns to the first new-password
     * step with the first-input tips, even from the confirm step. Then resetPwdInput runs. That
     * call sees CHANGE_PWD and calls setPageStatus again, so the page-status listener hears
     * CHANGE_PWD twice in that case.
     */
    fun onPageReset() {
        if (pageStatus == PageStatus.VERIFY_PWD) {
            if (usePwdInputLayout) {
                pwdInputLayout?.hideLoadingState()
            } else {
                errorTipsWrapper?.hideErrorTips()
            }
        } else {
            // With the default prePageStatus NONE, this hides the confirm layout at once, with no
            // animation, and shows firstPageTitle.
            setPageStatus(PageStatus.CHANGE_PWD)
            showPwdTipsView(params?.userInfo?.ext_info?.pwd_first_input_tips ?: "")
        }
        resetPwdInput()
    }

    /**
     * Clears currentPwd and the field of the current page, then reports loading as finished. On
     * the change steps, the field is cleared by re-entering CHANGE_PWD, which empties
     * changePwdEditText.
     */
    fun resetPwdInput() {
        currentPwd = ""
        if (pageStatus == PageStatus.VERIFY_PWD) {
            if (usePwdInputLayout) {
                pwdInputLayout?.clearInput()
            } else {
                pwdEditText?.let {
                    it.setText(currentPwd)
                    it.postInvalidate()
                    // The accessibility description is rebuilt from the now-empty text, so the
                    // length announced is 0.
                    it.contentDescription = context?.resources?.getString(
                        R.string.cj_pay_input_coin_password_new,
                        it.text.toString().length
                    )
                }
            }
        } else {
            setPageStatus(PageStatus.CHANGE_PWD)
            showPwdTipsView(params?.userInfo?.ext_info?.pwd_first_input_tips ?: "")
        }
        // Runs on every path, so a reset always reports loading as finished to subclasses.
        onLoadingStateChanged(false)
    }

    /**
     * Sets the layout height of the inflated root. requestLayout is called only when
     * needInvalidate is true, which the constructor does not need because no layout pass has
     * happened yet. Any exception, such as a missing child, is swallowed and leaves the height
     * unchanged.
     */
    fun setContentHeight(height: Int, needInvalidate: Boolean = false) {
        try {
            (inflatedView as ViewGroup).getChildAt(0).layoutParams.height = height
            if (needInvalidate) {
                inflatedView.requestLayout()
            }
        } catch (e: Throwable) {}
    }

    /**
     * A no-op while the current popover is showing. Otherwise, a new popover replaces the stored
     * reference, shown after delay ms at anchorView.
     */
    fun showDescPopover(descInfo: Pair<String, String>, delay: Long = 0L) {
        if (popover?.isShowing == true) {
            return
        }
        popover = CJPayVerifyHelperUtils.showPopover(descInfo, delay, context, anchorView)
    }

    /**
     * Chooses one of two loading systems from CJLoading.isNeedUseNewLoading. The old system goes
     * through securityLoadingHelper. The new one uses CJLoading directly, either as a dialog
     * loading or as a panel loading inside contentView. Show requests for panel loading are
     * dropped while a panel loading is already visible. Hide requests and dialog requests always
     * pass.
     */
    private fun showSecurityLoading(
        isShow: Boolean,
        isDialogLoading: Boolean = false,
        defaultLoadingTask: (Boolean, Boolean) -> Unit = { show, _ -> onLoadingStateChanged(show) },
        scene: ICJPaySecurityLoadingService.SecurityLoadingScene = ICJPaySecurityLoadingService.SecurityLoadingScene.SECURITY_LOADING_SCENE_PAY,
        loadingText: String? = null,
        loadingCallback: ((Boolean, Boolean) -> Unit)? = null,
        showMask: Boolean = false
    ) {
        if (!CJLoading.getInstance().isNeedUseNewLoading()) {
            if (isShow && !isDialogLoading && securityLoadingHelper?.isPanelLoadingShowing() == true) {
                return
            }
            // If securityLoadingHelper is null, the safe call yields null and the elvis runs
            // defaultLoadingTask with (isShow, false). If the helper exists, its Unit result stops
            // the elvis.
            securityLoadingHelper?.showSecurityLoading(
                isShow,
                isDialogLoading,
                defaultLoadingTask,
                scene,
                loadingText,
                loadingCallback,
                securityLoadingContainer,
                showMask,
                topMarginDp,
                params?.isLoadingTransparent() ?: false
            ) ?: defaultLoadingTask.invoke(isShow, false)
            return
        }
        if (isShow && !isDialogLoading && CJLoading.getInstance().isPanelLoadingShowing()) {
            return
        }
        // The dialog path never calls defaultLoadingTask; only loadingCallback hears the show or
        // dismiss result.
        if (isDialogLoading) {
            if (isShow) {
                CJLoading.getInstance().showDialogViewLoading(
                    context,
                    scene,
                    loadingText,
                    isTransparent = params?.isLoadingTransparent() ?: false,
                    callback = { show, isDialog -> loadingCallback?.invoke(show, isDialog) }
                )
            } else {
                CJLoading.getInstance().dismissDialogViewLoading { show, isDialog ->
                    loadingCallback?.invoke(show, isDialog)
                }
            }
            return
        }
        // Panel loading is placed with WRAP_CONTENT size and constrained on all four sides to
        // anchorView, which centers it over the anchor.
        if (isShow) {
            CJLoading.getInstance().showStdPanelLoading(
                context,
                contentView,
                anchorView,
                { show, isDialog -> defaultLoadingTask(show, isDialog) },
                scene,
                loadingText,
                { show, isDialog -> loadingCallback?.invoke(show, isDialog) },
                securityLoadingContainer,
                showMask,
                topMarginDp,
                params?.isLoadingTransparent() ?: false,
                true,
                0.2f,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // 0 is ConstraintLayout's PARENT_ID, so without an anchor view the loading is
                    // centered in the parent.
                    bottomToBottom = anchorView?.id ?: 0
                    endToEnd = anchorView?.id ?: 0
                    topToTop = anchorView?.id ?: 0
                    startToStart = anchorView?.id ?: 0
                }
            )
        } else {
            CJLoading.getInstance().hideStdPanelLoading { show, isDialog ->
                loadingCallback?.invoke(show, isDialog)
            }
        }
    }

    /**
     * status is the target page, and prePageStatus picks the transition. Callers pass
     * prePageStatus explicitly; it is not read from pageStatus. The default NONE gives the
     * initial, non-animated setup. Only the pairs handled below change views; any other pair just
     * updates pageStatus. hasAnim matters only when prePageStatus is a real page, and the listener
     * is told last.
     */
    fun setPageStatus(
        status: PageStatus,
        hasAnim: Boolean = false,
        prePageStatus: PageStatus = PageStatus.NONE
    ) {
        when (status) {
            PageStatus.VERIFY_PWD -> {
                pageStatus = PageStatus.VERIFY_PWD
                when (prePageStatus) {
                    // Going back from the first new-password step restores the saved title, or the
                    // default input-password string when none was saved.
                    PageStatus.CHANGE_PWD -> {
                        titleView?.apply {
                            if (!savedTitle.isNullOrEmpty()) {
                                text = savedTitle
                            } else {
                                text = context.resources.getString(R.string.cj_pay_input_coin_password_new)
                            }
                        }
                        pwdEditText?.viewVisible()
                        forgetPwdView?.viewVisible()
                        pwdInputLayout?.viewVisible()
                        // The first-step layout slides right by its own width and becomes GONE
                        // when the slide ends. The verify input views slide in from 1.5 widths to
                        // the left. Without animation, only verifyPwdLayout is hidden.
                        if (hasAnim) {
                            // 设置密码界面向右滑出
                            val changePwdFirstLayoutAnim =
                                TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    1f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f
                                )
                            // Every transition in this method uses 500 ms, so the outgoing and
                            // incoming slides finish together.
                            changePwdFirstLayoutAnim.duration = 500
                            // fillAfter keeps the final translation after the animation ends;
                            // without it, each view would snap back to its layout position.
                            changePwdFirstLayoutAnim.fillAfter = true
                            changePwdFirstLayoutAnim.setAnimationListener(object : Animation.AnimationListener{
                                override fun onAnimationStart(animation: Animation?) {
                                }

                                // The view is hidden only after the slide ends, so it stays
                                // visible while moving out.
                                override fun onAnimationEnd(animation: Animation?) {
                                    changePwdFirstLayout?.viewGone()
                                }

                                override fun onAnimationRepeat(animation: Animation?) {
                                }
                            })
                            changePwdFirstLayout?.startAnimation(changePwdFirstLayoutAnim)
                            // 验证密码界面从左向右滑入
                            val verifyPwdLayoutAnimSet =
                                TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    -1.5f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f
                                )
                            verifyPwdLayoutAnimSet.duration = 500
                            verifyPwdLayoutAnimSet.fillAfter = true
                            // One animation instance is started on all three verify views, so they
                            // move in step.
                            pwdEditText?.startAnimation(verifyPwdLayoutAnimSet)
                            forgetPwdView?.startAnimation(verifyPwdLayoutAnimSet)
                            pwdInputLayout?.startAnimation(verifyPwdLayoutAnimSet)
                        } else {
                            verifyPwdLayout?.viewGone()
                        }
                        // The close icon is set only when the listener enables it; otherwise the
                        // icon set earlier is kept, such as the arrow set by the confirm step.
                        backView?.apply {
                            if (onBackViewListener != null && onBackViewListener?.isBackIconEnabled() == true) {
                                setImageResource(R.drawable.cj_pay_icon_title_close)
                            }
                        }
                    }
                    // Initial entry to the verify page: the change-password area is hidden and the
                    // default input-password title is shown.
                    PageStatus.NONE -> {
                        verifyPwdLayout?.viewGone()
                        titleView?.apply {
                            text = context.resources.getString(R.string.cj_pay_input_coin_password_new)
                        }
                    }
                    else -> {
                    }
                }
            }
            // Every entry to the first new-password step shows both containers and empties its
            // field, even when coming back from the confirm step.
            PageStatus.CHANGE_PWD -> {
                verifyPwdLayout?.viewVisible()
                changePwdFirstLayout?.viewVisible()
                pageStatus = PageStatus.CHANGE_PWD
                changePwdEditText?.setText("")
                when (prePageStatus) {
                    // Returning from the confirm step: the first-step layout slides in from one
                    // width to the left, while the confirm layout slides right and is hidden when
                    // it finishes.
                    PageStatus.CONFIRM_CHANGE_PWD -> {
                        titleView?.apply {
                            text = firstPageTitle
                        }
                        if (hasAnim) {
                            // 第一次密码输入和第二次密码输入界面交换动画
                            val changePwdFirstLayoutAnimSet =
                                TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    -1f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f
                                )
                            changePwdFirstLayoutAnimSet.duration = 500
                            changePwdFirstLayoutAnimSet.fillAfter = true
                            changePwdFirstLayoutAnimSet.setAnimationListener(object : Animation.AnimationListener{
                                override fun onAnimationStart(animation: Animation?) {
                                }

                                // verifyPwdLayout was already made visible on entry to this step;
                                // the end listener sets it visible again once the slide finishes.
                                override fun onAnimationEnd(animation: Animation?) {
                                    verifyPwdLayout?.viewVisible()
                                }

                                override fun onAnimationRepeat(animation: Animation?) {
                                }
                            })
                            changePwdFirstLayout?.startAnimation(changePwdFirstLayoutAnimSet)
                            val confirmPwdLayoutAnimSet =
                                TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    1f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f
                                )
                            confirmPwdLayoutAnimSet.duration = 500
                            confirmPwdLayoutAnimSet.fillAfter = true
                            confirmPwdLayoutAnimSet.setAnimationListener(object : Animation.AnimationListener{
                                override fun onAnimationStart(animation: Animation?) {
                                }

                                override fun onAnimationEnd(animation: Animation?) {
                                    confirmPwdLayout?.viewGone()
                                }

                                override fun onAnimationRepeat(animation: Animation?) {
                                }
                            })
                            confirmPwdLayout?.startAnimation(confirmPwdLayoutAnimSet)
                        } else {
                            confirmPwdLayout?.viewGone()
                        }
                        backView?.apply {
                            if (onBackViewListener != null && onBackViewListener?.isBackIconEnabled() == true) {
                                setImageResource(R.drawable.cj_pay_icon_title_close)
                            }
                        }
                    }
                    PageStatus.VERIFY_PWD -> {
                        // The verify title is saved before firstPageTitle overwrites it, so the
                        // reverse transition can restore it.
                        savedTitle = titleView?.text.toString()
                        titleView?.apply {
                            text = firstPageTitle
                        }
                        // The verify views slide left by 1.5 widths while the first-step layout
                        // slides in from the right. The verify views become GONE when the incoming
                        // slide ends, not when their own slide ends.
                        if (hasAnim) {
                            // 验证密码界面向左滑出
                            val pwdInputLayoutRightAnimSet =
                                TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0F,
                                    Animation.RELATIVE_TO_SELF,
                                    -1.5f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f
                                )
                            pwdInputLayoutRightAnimSet.duration = 500
                            pwdInputLayoutRightAnimSet.fillAfter = true
                            pwdEditText?.startAnimation(pwdInputLayoutRightAnimSet)
                            forgetPwdView?.startAnimation(pwdInputLayoutRightAnimSet)
                            pwdInputLayout?.startAnimation(pwdInputLayoutRightAnimSet)
                            // 设置密码界面从右向左滑入
                            val inputConfirmPwdLeftAnimSet =
                                TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    1f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0f
                                )
                            inputConfirmPwdLeftAnimSet.duration = 500
                            inputConfirmPwdLeftAnimSet.fillAfter = true
                            inputConfirmPwdLeftAnimSet.setAnimationListener(object :
                                Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation?) {
                                }

                                override fun onAnimationEnd(animation: Animation?) {
                                    pwdEditText?.viewGone()
                                    forgetPwdView?.viewGone()
                                    pwdInputLayout?.viewGone()
                                }

                                override fun onAnimationRepeat(animation: Animation?) {
                                }
                            })
                            changePwdFirstLayout?.startAnimation(inputConfirmPwdLeftAnimSet)
                        } else {
                            pwdEditText?.viewGone()
                            forgetPwdView?.viewGone()
                            pwdInputLayout?.viewGone()
                        }
                        // In the change steps, the top-right text is hidden when its action type
                        // is ON_MODIFY_PWD.
                        if (CJPayTopRightBtnInfo.ActionType.ON_MODIFY_PWD == params?.topRightBtnInfo?.actionType) {
                            topRightTextView?.visibility = View.GONE
                        }
                    }
                    // Initial entry to a set or reset flow, or a reset back to the first step: the
                    // confirm layout is hidden without animation.
                    PageStatus.NONE -> {
                        confirmPwdLayout?.viewGone()
                        titleView?.apply {
                            text = firstPageTitle
                        }
                    }
                    else -> {
                    }
                }
            }
            // The confirm step ignores prePageStatus. It always hides the verify inputs, clears
            // the confirm field, applies secondPageTitle and switches the back icon to the arrow.
            PageStatus.CONFIRM_CHANGE_PWD -> {
                verifyPwdLayout?.viewVisible()
                confirmPwdLayout?.viewVisible()
                pwdEditText?.viewGone()
                forgetPwdView?.viewGone()
                pwdInputLayout?.viewGone()
                pageStatus = PageStatus.CONFIRM_CHANGE_PWD
                confirmPwdEditText?.setText("")
                titleView?.apply {
                    text = secondPageTitle
                }
                // The first-step layout slides left by one width and is hidden when it finishes,
                // while the confirm layout slides in from the right.
                if (hasAnim) {
                    // 第一次密码输入界面，向左滑出
                    val verifyPwdLayoutAnimSet =
                        TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            -1f,
                            Animation.RELATIVE_TO_SELF,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            0f
                        )
                    verifyPwdLayoutAnimSet.duration = 500
                    verifyPwdLayoutAnimSet.fillAfter = true
                    verifyPwdLayoutAnimSet.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            changePwdFirstLayout?.viewGone()
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }
                    })
                    changePwdFirstLayout?.startAnimation(verifyPwdLayoutAnimSet)
                    // 第二次密码确认界面，向左滑入
                    val confirmPwdLayoutAnimSet =
                        TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            1f,
                            Animation.RELATIVE_TO_SELF,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            0f
                        )
                    confirmPwdLayoutAnimSet.duration = 500
                    confirmPwdLayoutAnimSet.fillAfter = true
                    confirmPwdLayoutAnimSet.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {

                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }
                    })
                    // The confirm layout's end listener does nothing, and fillAfter leaves it at
                    // its layout position.
                    confirmPwdLayout?.startAnimation(confirmPwdLayoutAnimSet)
                } else {
                    // Without animation, the confirm layout is already visible, so only the
                    // first-step layout needs hiding.
                    changePwdFirstLayout?.viewGone()
                }
                // 切换back键图标
                backView?.apply {
                    setImageResource(R.drawable.cj_pay_icon_title_arrow)
                }
            }
            PageStatus.NONE -> {
                // do nothing
            }
        }
        // The listener receives the requested status and the prePageStatus the caller passed, not
        // the page that was current before the call.
        if (onPageStatusChangeListener != null) {
            onPageStatusChangeListener?.onPageStatusChanged(status, prePageStatus)
        }
    }

    /**
     * Sets up the top-right text with the given label, dark color, a 16 dp right margin and a
     * debounced click. The view's parent must give it FrameLayout.LayoutParams, or the cast
     * throws. Called from initViews for the talkback tip or the configured top-right button.
     */
    private fun initTopRightVerifyTextView(text: String) {
        topRightTextView?.let {
            it.text = text
            it.setTextColor(context.resources.getColor(R.color.cj_pay_color_black_333))
            // In the change steps, the text is hidden only for the ON_MODIFY_PWD action type. On
            // the verify page it is always shown.
            if (pageStatus == PageStatus.CHANGE_PWD || pageStatus == PageStatus.CONFIRM_CHANGE_PWD) {
                if (CJPayTopRightBtnInfo.ActionType.ON_MODIFY_PWD === params?.topRightBtnInfo?.actionType) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                }
            } else {
                it.visibility = View.VISIBLE
            }
            // The margin is written into the existing params object, so it applies on the view's
            // next layout pass.
            val topRightConstraintLayoutParams = it.layoutParams as FrameLayout.LayoutParams
            topRightConstraintLayoutParams.rightMargin =
                CJPayBasicUtils.dipToPX(context, 16f)
            // From the confirm step, a click clears the confirmation and returns to the first step
            // without animation. From the first step, it clears the first entry. The host listener
            // is called afterwards in every case.
            it.setDebouncingOnClickListener {
                if (pageStatus == PageStatus.CONFIRM_CHANGE_PWD) {
                    confirmPwdText = ""
                    confirmPwdEditText?.setText("")
                    setPageStatus(PageStatus.CHANGE_PWD)
                } else if (pageStatus == PageStatus.CHANGE_PWD) {
                    changePwdEditText?.setText("")
                    confirmPwdText = ""
                }
                onRightTextViewListener?.onRightTextClick()
            }
        }
    }

    /**
     * Routes talkback keyboard keys to the field of the current page. On the verify page, input
     * goes to pwdInputLayout when usePwdInputLayout is true, otherwise to pwdEditText.
     */
    open fun initTalkbackKeyListener() {
        talkbackKeyboardView?.setOnKeyListener(object : CJPayTalkbackKeyboardView.OnKeyListener {
            // Removes the last character of the current field; for example, "1234" becomes "123".
            // An empty field is left unchanged. currentPwd is updated only on the verify page.
            override fun onDelete() {
                if (pageStatus == PageStatus.CHANGE_PWD) {
                    var text = ""
                    if (changePwdEditText?.text?.toString() != null) {
                        text = changePwdEditText?.text?.toString() ?: ""
                    }
                    if (text.isNotEmpty()) {
                        text = text.substring(0, text.length - 1)
                        changePwdEditText?.setText(text)
                    }
                } else if (pageStatus == PageStatus.CONFIRM_CHANGE_PWD) {
                    var text = ""
                    if (confirmPwdEditText?.text?.toString() != null) {
                        text = confirmPwdEditText?.text?.toString() ?: ""
                    }
                    if (text.isNotEmpty()) {
                        text = text.substring(0, text.length - 1)
                        confirmPwdEditText?.setText(text)
                    }
                } else {
                    if (usePwdInputLayout) {
                        // deleteInput's result becomes currentPwd; a null result keeps the
                        // previous value.
                        currentPwd = pwdInputLayout?.deleteInput() ?: currentPwd
                    } else {
                        var text = ""
                        if (pwdEditText?.text?.toString() != null) {
                            text = pwdEditText?.text?.toString() ?: ""
                        }
                        if (text.isNotEmpty()) {
                            text = text.substring(0, text.length - 1)
                            pwdEditText?.setText(text)
                            currentPwd = text
                        }
                        // The accessibility description is refreshed even when nothing was
                        // deleted.
                        pwdEditText?.contentDescription =
                            context?.resources?.getString(
                                R.string.cj_pay_pwd_length_talkback_desc,
                                pwdEditText?.text?.toString()?.length ?: 0
                            )
                    }
                }
                // Every delete reports loading as finished, whichever page is active.
                onLoadingStateChanged(false)
            }

            // Appends the key to the current field and copies the whole field text into
            // currentPwd. Then it forwards the raw key to onPwdKeyboardViewListener.
            override fun onInput(input: String) {
                if (pageStatus == PageStatus.CHANGE_PWD) {
                    tipsAbovePwdWrapper?.hide()
                    changePwdEditText?.append(input)
                    // A length of 1 means this is the first digit after the field was cleared.
                    // Typing "5" into an empty field shows the first-input tips once; later digits
                    // do not show them again. The confirm step shows the same first-input tips.
                    if (changePwdEditText?.length() == 1) {
                        showPwdTipsView(params?.userInfo?.ext_info?.pwd_first_input_tips
                            ?: "")
                    }
                    currentPwd = changePwdEditText?.text?.toString() ?: ""
                } else if (pageStatus == PageStatus.CONFIRM_CHANGE_PWD) {
                    tipsAbovePwdWrapper?.hide()
                    confirmPwdEditText?.append(input)
                    if (confirmPwdEditText?.length() == 1) {
                        showPwdTipsView(params?.userInfo?.ext_info?.pwd_first_input_tips
                            ?: "")
                    }
                    currentPwd = confirmPwdEditText?.text?.toString() ?: ""
                } else {
                    if (usePwdInputLayout) {
                        // With pwdInputLayout, currentPwd takes whatever appendInput returns, and
                        // tipsAbovePwdWrapper is not hidden on this path.
                        currentPwd = pwdInputLayout?.appendInput(input)
                    } else {
                        tipsAbovePwdWrapper?.hide()
                        pwdEditText?.append(input)
                        pwdEditText?.contentDescription =
                            context?.resources?.getString(
                                R.string.cj_pay_pwd_length_talkback_desc,
                                pwdEditText?.text?.toString()?.length ?: 0
                            )
                        currentPwd = pwdEditText?.text?.toString() ?: ""
                    }
                }
                onPwdKeyboardViewListener?.onKeyboardInput(input)
            }
        })
    }

    /**
     * Builds a CJPayNewLoadingWrapper for the new loading container, without keeping a reference
     * to it. It then pins the new pwd loading layout below the discount or amount area and records
     * that layout's height. Last, it creates securityLoadingHelper, which the old-loading path of
     * showSecurityLoading needs. Failures while placing the layout are ignored, so the helper is
     * still created.
     */
    open fun initSecurityLoadingHelper() {

        CJPayNewLoadingWrapper(newLoadingContainer)

        try {
            val newLoadingLayout: FrameLayout? = contentView?.findViewById(R.id.cj_pay_new_pwd_loading_layout)
            if (newLoadingLayout != null) {
                (newLoadingLayout.layoutParams as? ConstraintLayout.LayoutParams)?.let { loadingParams ->
                    val isDiscountAvailable = if (discountWrapper is VerifyDiscountBaseWrapper) (discountWrapper as VerifyDiscountBaseWrapper).isDiscountAvailable() else (discountWrapper.mRootView.visibility == View.VISIBLE)
                    if (isDiscountAvailable) {
                        // The top constraint goes to the discount anchor when discount is
                        // available. Otherwise it goes to the VerifyAmountWrapper amount view or
                        // the CJAmountViewWrapper root. Any other amount wrapper leaves
                        // topToBottom as it was. A missing id gives 0, which means the parent.
                        loadingParams.topToBottom = if (discountWrapper is VerifyDiscountBaseWrapper) {
                            (discountWrapper as VerifyDiscountBaseWrapper).discountAnchor?.id ?: 0
                        } else {
                            discountWrapper.mRootView.id
                        }
                    } else if (amountWrapper is VerifyAmountWrapper) {
                        loadingParams.topToBottom = (amountWrapper as VerifyAmountWrapper).amountView?.id ?: 0
                    } else if (amountWrapper is CJAmountViewWrapper) {
                        loadingParams.topToBottom = (amountWrapper as CJAmountViewWrapper).mRootView.id
                    }
                    loadingParams.bottomToBottom = anchorView?.id ?: 0
                }
                // Read before any new layout pass, so this is the height from the last measure, or
                // 0 if the layout was never measured.
                loadingLayoutHeight = newLoadingLayout.measuredHeight
            }
        } catch (t: Throwable) {
        }

        // use custom anchor view & custom loading layoutParams
        securityLoadingHelper = CJPaySecurityLoadingHelper(
            context,
            contentView,
            anchorView,
            0.2f,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The helper's loading is constrained on all four sides to anchorView, or to the
                // parent when there is no anchor, so it is centered.
                topToTop = anchorView?.id ?: 0
                startToStart = anchorView?.id ?: 0
                endToEnd = anchorView?.id ?: 0
                bottomToBottom = anchorView?.id ?: 0
            }
        )
    }

    /**
     * Replaces the tips with the error text and empties the first new-password field, keeping that
     * field visible. It clears changePwdEditText whichever change step is showing.
     */
    fun showPwdInputErrorView(errMsg: String?) {
        pwdInputErrorView?.text = errMsg
        pwdInputErrorView?.visibility = View.VISIBLE
        pwdTipsView?.visibility = View.GONE
        changePwdEditText?.setText("")
        changePwdEditText?.viewVisible()
    }

    /**
     * Makes the container visible and shows the tips line, hiding any error text. This is the
     * counterpart of showPwdInputErrorView.
     */
    fun showPwdTipsView(errorMsg: String) {
        verifyPwdLayout?.viewVisible()
        pwdTipsView?.text = errorMsg
        pwdTipsView?.visibility = View.VISIBLE
        pwdInputErrorView?.visibility = View.GONE
    }

    // 六位密码严格递增、严格递减或全部相同时视为简单密码
    fun isSimplePwd(password: String?): Boolean {
        if (password.isNullOrEmpty()) {
            return true
        }
        if (password.length == 6) {
            val chars = password.toCharArray()
            if ((1 until chars.size).all { chars[it] > chars[it - 1] }) {
                return true
            }
        }
        if (password.length == 6) {
            val chars = password.toCharArray()
            if ((1 until chars.size).all { chars[it] < chars[it - 1] }) {
                return true
            }
        }
        if (password.length == 6) {
            val first = password[0]
            return password.all { it == first }
        }
        return false
    }

    /**
     * On the verify page this toggles the forget-password control. Without pwdInputLayout, the
     * text turns dark only when enabled and PwdHelper does not mark it gray; otherwise it uses a
     * color referenced by numeric id. On other pages the view is hidden whatever enable is.
     */
    fun setForgetPwdEnabled(enable: Boolean) {
        if (pageStatus == PageStatus.VERIFY_PWD) {
            if (usePwdInputLayout) {
                pwdInputLayout?.setForgetPwdBtnViewEnable(enable)
                return
            }
            forgetPwdView?.isEnabled = enable
            if (enable && !PwdHelper.isForgetPwdGray(params)) {
                forgetPwdView?.setTextColor(ContextCompat.getColor(context, R.color.cj_pay_color_black_333))
            } else {
                forgetPwdView?.setTextColor(ContextCompat.getColor(context, 2131100461))
            }
        } else {
            forgetPwdView?.viewGone()
        }
    }

    /**
     * Sets up the panel in a fixed order: back icon, titles, amount and discount visibility,
     * forget-password click, starting page from pwd_type, input listeners, talkback keys, error
     * tips and top-right text. The two pageStatus checks fall on either side of the pwd_type
     * switch, so they can see different pages.
     */
    open fun initViews() {
        backView?.apply {
            contentDescription = context.resources.getString(R.string.cj_pay_back_btn_talkback_desc)
            if (onBackViewListener != null && onBackViewListener?.isBackIconEnabled() == true) {
                setImageResource(R.drawable.cj_pay_icon_title_close)
                contentDescription = context.resources.getString(R.string.cj_pay_close_btn_talkback_desc)
            } else {
                setImageResource(R.drawable.cj_pay_icon_title_arrow)
            }
            setDebouncingOnClickListener {
                onBackViewListener?.onBackClick()
            }
        }
        titleView?.apply {
            text = CJPayBrandPromotionUtils.getInputPasswordTitle(context?.resources?.getString(
                R.string.cj_pay_input_coin_password_new
            ))
            // After 500 ms, titleText replaces whatever title is showing at that moment, including
            // a step title applied by setPageStatus further down.
            postDelayed({
                text = titleText
            }, 500)
        }
        // Amount visibility follows PwdHelper.isAmountVisible. Amount wrappers of any other type
        // are left as they are.
        if (amountWrapper is VerifyAmountWrapper) {
            if (PwdHelper.isAmountVisible(params)) {
                (amountWrapper as VerifyAmountWrapper).setAmountVisibility(View.VISIBLE)
            } else {
                (amountWrapper as VerifyAmountWrapper).setAmountVisibility(View.GONE)
            }
        } else if (amountWrapper is CJAmountViewWrapper) {
            if (PwdHelper.isAmountVisible(params)) {
                amountWrapper.show()
            } else {
                amountWrapper.hide()
            }
        }

        updateDiscountVisibility()
        // This check runs before the pwd_type switch below, so on a first call it sees the default
        // VERIFY_PWD and attaches the forget-password click.
        if (pageStatus != PageStatus.CHANGE_PWD && pageStatus != PageStatus.CONFIRM_CHANGE_PWD) {
            if (usePwdInputLayout) {
                pwdInputLayout?.setForgetPwdClickListener {
                    onForgetPwdViewListener?.onForgetPwdClick(forgetPwdText)
                }
            } else {
                forgetPwdView?.setDebouncingOnClickListener {
                    onForgetPwdViewListener?.onForgetPwdClick(forgetPwdText)
                }
            }
        }

        // set_pwd and reset_pwd start on the first new-password step; any other value, including
        // verify_pwd and null, starts on the verify page. Server title overrides are applied in
        // the set branch and the default branch only.
        when (params?.userInfo?.ext_info?.pwd_type) {
            PageType.SET_PWD.value -> {
                firstPageTitle =
                    context.resources?.getString(R.string.cj_pay_input_coin_password_set_first)
                secondPageTitle =
                    context.resources?.getString(R.string.cj_pay_input_coin_password_set_second)
                if (!TextUtils.isEmpty(params?.userInfo?.ext_info?.pwd_first_page_title)) {
                    firstPageTitle = params?.userInfo?.ext_info?.pwd_first_page_title
                }
                if (!TextUtils.isEmpty(params?.userInfo?.ext_info?.pwd_second_page_title)) {
                    secondPageTitle = params?.userInfo?.ext_info?.pwd_second_page_title
                }
                initialPageStatus = PageStatus.CHANGE_PWD
                setPageStatus(PageStatus.CHANGE_PWD)
            }
            // setPageStatus runs before the reset titles are assigned, so the title it applies is
            // whatever firstPageTitle holds at that moment.
            PageType.RESET_PWD.value -> {
                initialPageStatus = PageStatus.CHANGE_PWD
                setPageStatus(PageStatus.CHANGE_PWD)
                firstPageTitle =
                    context.resources?.getString(R.string.cj_pay_input_coin_password_reset_first)
                secondPageTitle =
                    context.resources?.getString(R.string.cj_pay_input_coin_password_reset_second)
            }
            else -> {
                firstPageTitle =
                    context.resources?.getString(R.string.cj_pay_input_coin_password_reset_first)
                secondPageTitle =
                    context.resources?.getString(R.string.cj_pay_input_coin_password_reset_second)
                if (!TextUtils.isEmpty(params?.userInfo?.ext_info?.pwd_first_page_title)) {
                    firstPageTitle = params?.userInfo?.ext_info?.pwd_first_page_title
                }
                if (!TextUtils.isEmpty(params?.userInfo?.ext_info?.pwd_second_page_title)) {
                    secondPageTitle = params?.userInfo?.ext_info?.pwd_second_page_title
                }
                initialPageStatus = PageStatus.VERIFY_PWD
                setPageStatus(PageStatus.VERIFY_PWD)
            }

        }

        // One listener is shared by all three fields. pageStatus.ordinal at completion time tells
        // the host which field finished.
        val inputListener = object : BasePwdEditText.OnTextInputListener {
            override fun onComplete(content: String) {
                currentPwd = content
                onPwdEditTextViewListener?.onPwdInput(content, pageStatus.ordinal)
            }
        }
        changePwdEditText?.apply {
            setClickable(true)
            setOnTextInputListener(inputListener)
        }

        confirmPwdEditText?.apply {
            setClickable(true)
            setOnTextInputListener(inputListener)
        }
        if (usePwdInputLayout) {
            pwdInputLayout?.setOnTextInputListener(inputListener)
        } else {
            pwdEditText?.apply {
                setClickable(true)
                contentDescription =
                    context?.resources?.getString(
                        R.string.cj_pay_pwd_length_talkback_desc, text.toString().length
                    )

                // 金额或优惠可见时减小密码输入框的上边距
                var marginTop = 24f.dip2px(context)
                if (PwdHelper.isDiscountVisible(params) || PwdHelper.isAmountVisible(params)) {
                    marginTop = 12f.dip2px(context)
                }
                val marginParams = layoutParams as ConstraintLayout.LayoutParams
                marginParams.setMargins(20f.dip2px(context),
                    marginTop, 20f.dip2px(context), 0)
                layoutParams = marginParams

                setOnTextInputListener(inputListener)
            }
        }
        initTalkbackKeyListener()
        // Unlike the earlier check, this one sees the page chosen from pwd_type, so set and reset
        // flows get no error-tip click.
        if (pageStatus != PageStatus.CHANGE_PWD && pageStatus != PageStatus.CONFIRM_CHANGE_PWD) {
            // 密码错误信息处理
            if (usePwdInputLayout) {
                pwdInputLayout?.setVerifyTipClickListener() {
                    onErrorTipsViewListener?.onErrorTipsClick()
                }
            } else {
                errorTipsWrapper?.errorTipsView?.setDebouncingOnClickListener {
                    onErrorTipsViewListener?.onErrorTipsClick()
                }
            }
        }
        // The hide flag wins over the talkback tip, which wins over the configured top-right
        // button. Vibration on the talkback keyboard is enabled only in the two middle cases.
        if (params?.isHideTopRightText() == true) {
            topRightTextView?.visibility = View.GONE
        } else if (params?.isShowTalkbackTip() == true) {
            initTopRightVerifyTextView(context.getString(R.string.cj_pay_pwd_error_tips_talk_back_mode))
            talkbackKeyboardView?.setCanVibrate(true)
        } else if (PwdHelper.isTopRightTextVisible(params)) {
            val rightEntry: String = params?.topRightBtnInfo?.desc ?: ""
            initTopRightVerifyTextView(rightEntry)
            talkbackKeyboardView?.setCanVibrate(true)
        } else {
            topRightTextView?.visibility = View.GONE
        }
    }

    /**
     * Switches the panel into its loading look. It hides back, forget-password and description
     * views, and hides the top-right text unless its action is ON_MODIFY_PWD. It then shows panel
     * security loading with default arguments and resets the title to titleText. On the change
     * steps, the whole verify container is hidden instead of just the forget-password control.
     */
    open fun setupPageViews() {
        if (PwdHelper.isTopRightTextVisible(params)) {
            if (CJPayTopRightBtnInfo.ActionType.ON_MODIFY_PWD !== params?.topRightBtnInfo?.actionType) {
                topRightTextView?.visibility = View.GONE
            }
        }
        backView?.visibility = View.GONE

        if (pageStatus == PageStatus.VERIFY_PWD) {
            if (usePwdInputLayout) {
                pwdInputLayout?.setForgetPwdBtnViewVisibility(View.GONE)
            } else {
                forgetPwdView?.visibility = View.GONE
            }
        } else {
            verifyPwdLayout?.viewGone()
        }
        descView?.visibility = View.GONE
        // For the ecnypay channel the bottom text is INVISIBLE, which keeps its space; for all
        // other channels it is VISIBLE.
        bottomView?.visibility = (if (params?.payChannel == "ecnypay") View.INVISIBLE else View.VISIBLE)
        showSecurityLoading(true)

        titleView?.text = titleText

    }

    /**
     * When isClose is true, it hides the security loading, shows the back view again, restores the
     * page title and reports showLoading to onPanelStateChanged. The panel is then always reset. A
     * non-empty message is shown either as a toast or as an inline error for the current page.
     */
    fun processViewStatus(isClose: Boolean, message: String?, isToast: Boolean,
                          showLoading: Boolean, payResultShowInfo: TradeConfirmResultInfo.PayResultShowInfo? = null) {
        if (isClose) {
            showSecurityLoading(false)
            TransmitHandler(Looper.getMainLooper()).postDelayed({
            }, 10L)
            backView?.visibility = View.VISIBLE
            if (pageStatus == PageStatus.VERIFY_PWD) {
                titleView?.text =
                    CJPayBrandPromotionUtils.getInputPasswordTitle(context?.resources?.getString(
                        R.string.cj_pay_input_coin_password_new
                    ))
            } else {
                titleView?.text = firstPageTitle
            }
            onPanelStateChanged(showLoading)
        }

        // The reset runs before the message is shown, so inline error tips set below are not
        // cleared by it.
        onPageReset()

        // A null or empty message ends here, after the reset, with nothing displayed.
        if (message.isNullOrEmpty()) {
            return
        }

        if (isToast) {
            // The toast's method tag comes from the parsed asset method when asset logging is
            // enabled. Otherwise it is payMethod, or an empty string.
            val method: String = if (params?.isAssetLogEnabled() == true) {
                AssetLogUtils.parseMethodStr(params?.assetMethod)
            } else {
                params?.payMethod ?: ""
            }
            val stringHashMap = mutableMapOf("method" to method)
            // An empty result text sets type to -1 on the caller's object itself. In that case the
            // toast shows message instead of the result text.
            payResultShowInfo?.let {
                if (payResultShowInfo.text.isEmpty()) {
                    payResultShowInfo.type = -1
                }
            }
            CJToast.showToast(
                context,
                if (payResultShowInfo?.text.isNullOrEmpty()) {
                    message
                } else {
                    payResultShowInfo?.text
                },
                payResultShowInfo?.sub_text,
                payResultShowInfo?.type,
                stringHashMap
            )
        } else {
            // On the verify page, the error goes to pwdInputLayout or errorTipsWrapper. On either
            // change step, showPwdInputErrorView shows it and clears the first new-password field.
            if (pageStatus == PageStatus.VERIFY_PWD) {
                if (usePwdInputLayout) {
                    pwdInputLayout?.setPwdInputErrorTipView(message)
                } else {
                    errorTipsWrapper?.showErrorTips(message)
                }
            } else if (message.isNotEmpty()) {
                showPwdInputErrorView(message)
            }
        }
    }

    /**
     * Rebuilds the combine voucher rows, using each item's expanded message when it has one, in
     * gray at 13f. With a standard expansion, it then refreshes discount, amount and vouchers from
     * the "retain" entries of the asset info in params. Otherwise it updates only a
     * VerifyDiscountBaseWrapper from the result's own expansion fields.
     */
    open fun updateExpandAmount(result: VoucherDialogExpandResult?) {
        combineWrapper.combineContainer?.removeAllViews()
        combineWrapper.updateCombineVouchers(
            when {
                // Without combine_show_info, a null list is passed on.
                combineWrapper.payInfo?.combine_show_info == null -> null
                else -> combineWrapper.payInfo?.combine_show_info?.map { infoItem ->
                    Pair(
                        infoItem.combine_type,
                        when (infoItem.expand_combine_msg.isNullOrEmpty()) {
                            // If expand_combine_msg is null or empty, the row falls back to
                            // combine_msg.
                            true -> infoItem.combine_msg
                            false -> infoItem.expand_combine_msg
                        }
                    )
                }
            }, combineWrapper.context.resources.getColor(R.color.cj_pay_color_gray_7e7e7e), 13f
        )
        // With a standard expansion, the data comes from params' noPwdPayParams, not from result,
        // and the method returns after this block in every case.
        if (result?._is_std_expand == true) {
            val payInfo = params?.noPwdPayParams?.getPayInfo()
            val assetInfo = payInfo?.asset_info
            if (assetInfo?.isNeedCombine() == true) {
                // For combined payment, only the first entry of asset_to_combine_asset_info_list
                // is read.
                if (assetInfo.asset_combine_pay_info.asset_to_combine_asset_info_list.size > 0) {
                    assetInfo.asset_combine_pay_info.asset_to_combine_asset_info_list.getOrNull(0)?.apply {
                        // Both the "retain" amount and the "retain" description must be non-empty.
                        // A missing key gives an empty string, and then nothing is updated or
                        // logged.
                        val amount = standard_show_amount_map.get("retain") ?: ""
                        val discountString = standard_rec_desc_map.get("retain") ?: ""
                        if (discountString.isNotEmpty() && amount.isNotEmpty()) {
                            if (discountWrapper is VerifyDiscountBaseWrapper) {
                                (discountWrapper as VerifyDiscountBaseWrapper).updateDiscount(
                                    discountString,
                                    amount,
                                    null
                                )
                            }
                            if (amountWrapper is CJAmountViewWrapper) {
                                // The combined branch passes true as the second argument to the
                                // NewPwdUtil helpers, while the single-asset branch passes false.
                                val amountWithUnit = NewPwdUtil.getAmountMainText(assetInfo, true, true)
                                val subAmount = NewPwdUtil.getAmountSubText(assetInfo, true, true)
                                (amountWrapper as CJAmountViewWrapper).updateAmount(amountWithUnit, subAmount)
                            }
                            if (discountWrapper is CJPayVoucherWrapper) {
                                val voucherList = NewPwdUtil.getVoucherList(assetInfo, true, true)
                                (discountWrapper as CJPayVoucherWrapper).updateVouchers(voucherList)
                            }
                            CJLogger.w(
                                logTag,
                                "组合支付膨胀更换金额 ${amount},  ${discountString}"
                            )
                        }
                    }
                }
            } else {
                // Without combined payment, the "retain" entries come from
                // asset_extension_show_info, and nothing changes when it is null.
                assetInfo?.let {
                    it.asset_extension_show_info?.apply {
                        val amount = standard_show_amount_map.get("retain") ?: ""
                        val discountString = standard_rec_desc_map.get("retain") ?: ""
                        if (discountString.isNotEmpty() && amount.isNotEmpty()) {
                            if (discountWrapper is VerifyDiscountBaseWrapper) {
                                (discountWrapper as VerifyDiscountBaseWrapper).updateDiscount(
                                    discountString,
                                    amount,
                                    null
                                )
                            }
                            if (amountWrapper is CJAmountViewWrapper) {
                                val amountWithUnit = NewPwdUtil.getAmountMainText(assetInfo, false, true)
                                val subAmount = NewPwdUtil.getAmountSubText(assetInfo, false, true)
                                (amountWrapper as CJAmountViewWrapper).updateAmount(amountWithUnit, subAmount)
                            }
                            if (discountWrapper is CJPayVoucherWrapper) {
                                val voucherList = NewPwdUtil.getVoucherList(assetInfo, false, true)
                                (discountWrapper as CJPayVoucherWrapper).updateVouchers(voucherList)
                            }
                            CJLogger.w(
                                logTag,
                                "支付膨胀更换金额 ${amount},  ${discountString}"
                            )
                        }
                    }
                }
            }
            return
        }

        // A null result without standard expansion leaves only the combine rows refreshed.
        if (result == null) {
            return
        }

        // Both fields must be non-empty, so the non-null assertions below hold. Only a
        // VerifyDiscountBaseWrapper is updated on this path.
        if (!result.expand_standard_rec_desc.isNullOrEmpty()) {
            if (!result.expand_standard_show_amount.isNullOrEmpty()) {
                if (discountWrapper is VerifyDiscountBaseWrapper) {
                    (discountWrapper as VerifyDiscountBaseWrapper).updateDiscount(
                        result.expand_standard_rec_desc!!,
                        result.expand_standard_show_amount!!,
                        null
                    )
                }
            }
        }
    }

    /**
     * A hidden amount makes the discount GONE. A visible amount with a visible discount makes it
     * VISIBLE. A visible amount without a discount makes it INVISIBLE, keeping its space. Other
     * wrapper types get the same three outcomes through show, root INVISIBLE and hide.
     */
    open fun updateDiscountVisibility() {
        if (discountWrapper is VerifyDiscountBaseWrapper) {
            if (PwdHelper.isAmountVisible(params)) {
                if (PwdHelper.isDiscountVisible(params)) {
                    (discountWrapper as VerifyDiscountBaseWrapper).setDiscountVisibility(View.VISIBLE)
                } else {
                    (discountWrapper as VerifyDiscountBaseWrapper).setDiscountVisibility(View.INVISIBLE)
                }
            } else {
                (discountWrapper as VerifyDiscountBaseWrapper).setDiscountVisibility(View.GONE)
            }
        } else {
            if (PwdHelper.isAmountVisible(params)) {
                if (PwdHelper.isDiscountVisible(params)) {
                    discountWrapper.show()
                } else {
                    discountWrapper.mRootView.viewInvisible()
                }
            } else {
                discountWrapper.hide()
            }
        }
    }

    /**
     * value is compared with ext_info.pwd_type in initViews. Only SET_PWD and RESET_PWD are
     * matched; every other value takes the verify path.
     */
    enum class PageType(val value: String) {
        VERIFY_PWD("verify_pwd"),
        SET_PWD("set_pwd"),
        RESET_PWD("reset_pwd"),
    }

    /**
     * The ordinals are sent to OnPwdEditTextViewListener as inputType (NONE 0, VERIFY_PWD 1,
     * CHANGE_PWD 2, CONFIRM_CHANGE_PWD 3), so reordering these entries changes what hosts receive.
     */
    enum class PageStatus {
        NONE,
        VERIFY_PWD,
        CHANGE_PWD,
        CONFIRM_CHANGE_PWD,
    }

    /**
     * isBackIconEnabled returning true switches the back view to the close icon in initViews and
     * on transitions back to the verify page or the first step.
     */
    interface OnBackViewListener {

        fun onBackClick()

        fun isBackIconEnabled(): Boolean

    }

    /**
     * Receives the requested status and the prePageStatus that the setPageStatus caller passed.
     */
    interface OnPageStatusChangeListener {

        fun onPageStatusChanged(pageStatus: PageStatus, prePageStatus: PageStatus)

    }

    interface OnForgetPwdViewListener {

        fun onForgetPwdClick(forgetPwdText: String)

    }

    /**
     * inputType is pageStatus.ordinal at the moment the field completed.
     */
    interface OnPwdEditTextViewListener {

        fun onPwdInput(input: String, inputType: Int)

        fun onCompleteOnlyReportEvent(input: String, inputType: Int)

    }

    interface OnPwdKeyboardViewListener {

        fun onKeyboardInput(input: String)

    }

    interface OnErrorTipsViewListener {

        fun onErrorTipsClick()
    }

    interface OnRightTextViewListener {

        fun onRightTextClick()
    }

    /**
     * The handlers below pass forgetPwdInfo.action first and the current description held in a Ref
     * second.
     */
    interface OnTopRightForgetPwdListener {
        fun onTopRightForgetPwdClick(shareUrl: String, schema: String)
    }

    interface OnPreBioGuideListener {

        fun onBioGuideConfirm()

        fun onBioGuideResult(authResult: Boolean)

        fun onBioGuideResultWithMsg(authResult: Boolean, msg: String)

        fun onBioGuideCancel(showCashDesk: Boolean)

    }

    interface OnPreNoPwdGuideListener {

        fun onNoPwdGuideConfirm()

        fun onNoPwdGuideResult(pwdVerifyResult: Boolean)

        fun onNoPwdGuideResultWithMsg(pwdVerifyResult: Boolean, msg: String)

        fun onNoPwdGuideCancel()

    }

    interface OnPayTypeListener {

        fun onPayTypeSelected()

        fun onPayTypeChanged(payType: String? = null, frontPayType: String? = null)

        fun onPayTypeDetailChanged(payType: String, lastTabIdentity: String, bizProcessOrderInfo: String, cardInfo:String)

    }

    interface OnRecommendListener {

        fun onRecommendShow(url: String)

        fun onRecommendClick(url: String)

        fun onRecommendHide(url: String)

    }

    interface OnRecommendActiveCredit {
        fun onActiveCreditClick(logExtra: String?, url: String? = null)
    }

    companion object

}

/**
 * On end, it clears the first-step layout's animation and hides it. Clearing removes the fillAfter
 * offset, and hiding at the same time keeps the view from showing back at its layout position.
 */
class PwdBaseWrapperStartChangePwdFirstToSecondAnim1(
    private val wrapper: PwdBaseWrapper
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        wrapper.changePwdFirstLayout?.clearAnimation()
        wrapper.changePwdFirstLayout?.viewGone()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}

/**
 * Clearing removes the fillAfter offset, so the confirm layout stays visible at its plain layout
 * position.
 */
class PwdBaseWrapperStartChangePwdFirstToSecondAnim2(
    private val wrapper: PwdBaseWrapper
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        wrapper.confirmPwdLayout?.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}

/**
 * Clears the first-step layout's animation so it rests visible at its layout position.
 */
class PwdBaseWrapperStartChangePwdSecondToFirstAnim1(
    private val wrapper: PwdBaseWrapper
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        wrapper.changePwdFirstLayout?.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}

/**
 * Clears and hides the confirm layout together, so it does not reappear at its layout position.
 */
class PwdBaseWrapperStartChangePwdSecondToFirstAnim2(
    private val wrapper: PwdBaseWrapper
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        wrapper.confirmPwdLayout?.clearAnimation()
        wrapper.confirmPwdLayout?.viewGone()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}

/**
 * Unlike the inline listener in setPageStatus, this one also hides pwdTipsView and does not touch
 * forgetPwdView.
 */
class PwdBaseWrapperStartVerifyPwdToChangePwdFirstAnim1(
    private val wrapper: PwdBaseWrapper
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        // Hide the verify-password views once the first change-password step is shown
        wrapper.pwdEditText?.viewGone()
        wrapper.pwdTipsView?.viewGone()
        wrapper.pwdInputLayout?.viewGone()
        wrapper.changePwdFirstLayout?.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}

/**
 * The clicked TextView is ignored, and the forget-password listener receives an empty string.
 */
class PwdBaseWrapperUpdateErrorTipView1(
    private val wrapper: PwdBaseWrapper
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        wrapper.onForgetPwdViewListener?.onForgetPwdClick("")
    }
}

class PwdBaseWrapperUpdateErrorTipView2(
    private val wrapper: PwdBaseWrapper
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        wrapper.onForgetPwdViewListener?.onForgetPwdClick("")
    }
}

/**
 * realForgetPwdDesc is read at click time, so any value assigned to its element after construction
 * is the one passed.
 */
class PwdBaseWrapperUpdateErrorTipView31(
    private val wrapper: PwdBaseWrapper,
    private val forgetPwdInfo: ForgetPwdInfo,
    private val realForgetPwdDesc: Ref.ObjectRef<String>
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        wrapper.onTopRightForgetPwdListener?.onTopRightForgetPwdClick(forgetPwdInfo.action, realForgetPwdDesc.element)
    }
}

/**
 * Same forwarding as the class above: action first, then the description held in the Ref when
 * clicked.
 */
class PwdBaseWrapperUpdateErrorTipView41(
    private val wrapper: PwdBaseWrapper,
    private val forgetPwdInfo: ForgetPwdInfo,
    private val realForgetPwdDesc: Ref.ObjectRef<String>
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        wrapper.onTopRightForgetPwdListener?.onTopRightForgetPwdClick(forgetPwdInfo.action, realForgetPwdDesc.element)
    }
}

/**
 * The clicked TextView argument is ignored.
 */
class PwdBaseWrapperUpdateForgetPwdView1(
    private val wrapper: PwdBaseWrapper,
    private val forgetPwdInfo: ForgetPwdInfo
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        // Forwards the action of the ForgetPwdInfo given at construction; with no
        // onForgetPwdViewListener set, the click does nothing.
        wrapper.onForgetPwdViewListener?.onForgetPwdClick(forgetPwdInfo.action)
    }
}

class PwdBaseWrapperUpdateForgetPwdView2(
    private val wrapper: PwdBaseWrapper,
    private val forgetPwdInfo: ForgetPwdInfo
) : (TextView) -> Unit {

    override fun invoke(it: TextView) {
        // Forwards forgetPwdInfo.action on click; with no onForgetPwdViewListener set, the click
        // does nothing.
        wrapper.onForgetPwdViewListener?.onForgetPwdClick(forgetPwdInfo.action)
    }
}

/*
 * A dialog fragment that asks for the payment password during card binding and reports the outcome
 * through VerifyPwdListener. onCreate reads the order, merchant and voucher values from the
 * arguments. Digits from the custom keyboard are appended to the PwdEditText, which calls
 * onComplete; that method encrypts the input and hands it to the presenter, whose answer arrives
 * in onVerifyPwdSuccess or onVerifyPwdFail. Screen capture is blocked from onCreateView until a
 * dismiss animation ends. bindViews must have run before onViewCreated, initViews, initAction or
 * either dismiss method, since each of them reads lateinit views.
 */
package com.android.ttcjpaysdk.bindcard.base.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.framework.CJPayActivityManager
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.mvp.model.BaseModel
import com.android.ttcjpaysdk.base.mvp.base.MvpBaseLoggerDialogFragment
import com.android.ttcjpaysdk.base.settings.navigator.ForgotPwdNavigator
import com.android.ttcjpaysdk.base.theme.ThemeColorHelper
import com.android.ttcjpaysdk.base.encrypt.SafeEncryptHelper
import com.android.ttcjpaysdk.base.ui.Utils.CJPayStringHelper
import com.android.ttcjpaysdk.base.ui.Utils.LoadingHelper
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.ui.dialog.CJPayDialogUtils
import com.android.ttcjpaysdk.base.ui.widget.KeyboardWidgetHelper
import com.android.ttcjpaysdk.base.ui.widget.TalkbackKeyboardNoiseReductionView
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.base.utils.ScreenCaptureHelper
import com.android.ttcjpaysdk.bindcard.base.VerifyPwdModel
import com.android.ttcjpaysdk.bindcard.base.moniter.BindCardMoniterHelper
import com.android.ttcjpaysdk.bindcard.base.contract.VerifyPwdView
import com.android.ttcjpaysdk.bindcard.base.applog.BindCardLogger
import com.android.ttcjpaysdk.bindcard.base.presenter.VerifyPwdPresenter
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayBindCardTitleBean
import com.android.ttcjpaysdk.bindcard.base.bean.VerifyPwdResponse
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardConfig
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardDialogManager
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardPageTracker
import com.android.ttcjpaysdk.bindcard.base.view.CJPayBindCardTitle
import com.android.ttcjpaysdk.thirdparty.utils.ButtonActionHelper
import com.android.ttcjpaysdk.thirdparty.view.PwdEditText
import com.ss.android.ugc.aweme.cjplugin.R

import kotlin.jvm.internal.Ref

/**
 * Acts as the presenter's VerifyPwdView and as the PwdEditText input listener, so a finished entry
 * arrives in onComplete.
 */
class VerifyPwdSafeFragment : MvpBaseLoggerDialogFragment<VerifyPwdPresenter, BindCardLogger>(),
    VerifyPwdView, PwdEditText.OnPwdInputListener {
    //public变量
    @JvmField
    var isQuickBind: Boolean=false //是否快捷绑卡
    //private init变量
    private var verifyPwdListener //用于流程控制的接口类
            : VerifyPwdListener? = null
    /**
     * Reassigned in initData from BindCardConfig; the button listeners of the server-driven dialog
     * read merchantId and appId from it.
     */
    private var hostInfo: CJPayHostInfo = CJPayHostInfo()

    //View/布局控件
    private lateinit var mRootView //根布局
            : RelativeLayout
    private lateinit var mBackView //返回键
            : ImageView
    private lateinit var titileDivider //标题分割线
            : View
    private lateinit var mTitleBackground //标题背景
            : View
    private lateinit var mPwdEditTextView //密码控件
            : PwdEditText
    private lateinit var mPwdInputErrorTipView //输入密码错误提示语
            : TextView
    private lateinit var mForgetPwdView //忘记密码点击控件
            : TextView
    private lateinit var mPwdKeyboardView //键盘
            : TalkbackKeyboardNoiseReductionView
    private var mCJPayBindCardTitle //Title
            : CJPayBindCardTitle? = null
    /**
     * Copied from hostInfo in initData, with null mapped to an empty string; openForgotPassword
     * passes both to ForgotPwdNavigator.
     */
    private var merchantId: String = ""
    private var appId: String = ""
    //由arguments传入的值
    @JvmField
    var orderNo: String = ""
    /**
     * smchId and orderNo are filled in onCreate and sent with the encrypted password;
     * voucherInfoStr is only handed to the logger.
     */
    @JvmField
    var smchId: String = ""
    @JvmField
    var voucherInfoStr: String = ""
    /**
     * onVerifySuccess fires only for a response that passes isResponseOK; onCancel fires after the
     * back view is clicked or the back key is released.
     */
    interface VerifyPwdListener {
        fun onVerifySuccess()
        fun onCancel()
    }
    /**
     * Kept equal to the PwdEditText text after each keyboard edit, and reset to empty by
     * clearPwdStatus.
     */
    private var mCurrentInputPwdStr: String = ""
    fun setVerifyPwdListener(verifyPwdListener: VerifyPwdListener?) {
        this.verifyPwdListener = verifyPwdListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Screenshots stay blocked for this activity until the animation-end callback in dismiss
        // or dismissAllowingStateLoss allows them again.
        activity?.let { CJPayActivityManager.disallowCaptureScreen(it) }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Plays the entry animation on the root view; mRootView must already be set by bindViews,
        // or the lateinit access throws.
        ScreenCaptureHelper.executeAnimation(mRootView, true, activity,null)
    }

    //页面声明周期
    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are read before super.onCreate; a missing bundle or key gives an empty string
        // or false.
        voucherInfoStr = arguments?.getString("voucher_info_str")?: ""
        isQuickBind = arguments?.getBoolean("isQuickBind", false)?: false
        smchId = arguments?.getString("smchId")?: ""
        orderNo = arguments?.getString("orderNo")?:""
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style applies when the dialog is created later.
        setStyle(STYLE_NO_TITLE, R.style.CJ_Pay_Verify_Pwd_Dialog)
    }

    override fun onStart() {
        super.onStart()
        setStatusBar()
    }

    override fun onResume() {
        super.onResume()
        // Clicking forget-password disables the view, so it is re-enabled each time the page
        // becomes visible again.
        updateForgetPwdViewStatus(true)
        getLogger()?.logEvent("wallet_modify_password_imp", null)
        BindCardPageTracker.recordPage("密码验证")
    }


    override fun bindViews(contentView: View) {
        mRootView = contentView.findViewById(R.id.cj_pay_password_component_root_view)
        mBackView = contentView.findViewById(R.id.cj_pay_back_view)
        titileDivider = contentView.findViewById(R.id.cj_pay_bottom_divider_line)
        mPwdEditTextView = contentView.findViewById(R.id.cj_pay_pwd_view)
        mPwdInputErrorTipView = contentView.findViewById(R.id.cj_pay_input_error_tip)
        mForgetPwdView = contentView.findViewById(R.id.cj_pay_forget_pwd_view)
        mPwdKeyboardView = contentView.findViewById(R.id.cj_pay_keyboard_view)
        mTitleBackground = contentView.findViewById(R.id.cj_pay_titlebar_root_view)
        mCJPayBindCardTitle = contentView.findViewById(R.id.cj_pay_bind_card_title)
    }

    override fun initData() {
        hostInfo = BindCardConfig.getHostInfo()
        merchantId =  hostInfo.merchantId?: ""
        appId = hostInfo.appId?: ""

        getLogger()?.let { logger ->
            val quickBind = isQuickBind
            val voucherInfo = voucherInfoStr
            logger.hostInfo = BindCardConfig.getHostInfo()
            logger.merchantId = logger.hostInfo.merchantId ?: ""
            logger.appId = logger.hostInfo.appId ?: ""
            logger.commonParams = CJPayParamsUtils.getCommonLogParams(logger.merchantId, logger.appId)
            logger.isQuickBind = quickBind
            logger.voucherInfoStr = voucherInfo
        }
    }

    override fun initViews(contentView: View?) {
        if (BindCardConfig.useAltBackground()) {
            setRootViewBackgroundDrawable(R.drawable.cj_pay_verify_pwd_bg_alt)
        } else {
            setRootViewBackgroundDrawable(R.drawable.cj_pay_verify_pwd_bg)
        }
        // The title bar has no divider and a transparent background, so the root drawable chosen
        // above shows through it.
        titileDivider.visibility = View.GONE
        mTitleBackground.setBackgroundColor(resources.getColor(android.R.color.transparent))
        mPwdInputErrorTipView.visibility = View.GONE
        mPwdInputErrorTipView.setTextColor(ThemeColorHelper.getErrorTipColor())
        mPwdKeyboardView.initKeyboard()
        mCJPayBindCardTitle?.setTitleInfo(CJPayBindCardTitleBean().apply {
            singleTitle = CJPayStringHelper.getDisplayText(getString(R.string.cj_pay_bind_bank_card_verify_pay_pwd)) ?: getString(R.string.cj_pay_bind_bank_card_verify_pay_pwd)
            safetyText = getString(R.string.cj_pay_bind_card_verify_pwd_subtitle)
        })
        // The page starts with empty input and a hidden error tip.
        clearPwdStatus()
        updateForgetPwdViewStatus(true)
    }

    override fun initAction() {
        mPwdEditTextView.setOnTextInputListener(this)
        mPwdKeyboardView.setOnKeyListener(object : KeyboardWidgetHelper.KeyboardListener {
            override fun onInput(action: String?) {
                if (action != null) {
                    // The first key press after an error hides and clears the tip before the digit
                    // is added.
                    if (mPwdInputErrorTipView.visibility == View.VISIBLE) {
                        mPwdInputErrorTipView.text = ""
                        mPwdInputErrorTipView.visibility = View.GONE
                    }
                    mPwdEditTextView.append(action)
                    mCurrentInputPwdStr = mPwdEditTextView.text.toString()
                }
            }
            override fun onDelete() {
                val str = mPwdEditTextView.text.toString()
                if (str.isNotEmpty()) {
                    // Drops the last character, for example "12" becomes "1".
                    mPwdEditTextView.setText(str.substring(0, str.length - 1))
                    mCurrentInputPwdStr = str.substring(0, str.length - 1)
                    // A length of 1 means the field is now empty, so clearPwdStatus also resets
                    // the tip.
                    if (str.length == 1) {
                        clearPwdStatus()
                    }
                }
            }
        })
        mBackView.setDebouncingOnClickListener {
            // Starts the exit animation; onCancel is called right away, not when the animation
            // ends.
            dismissAllowingStateLoss()
            verifyPwdListener?.onCancel()
        }
        mForgetPwdView.setDebouncingOnClickListener {
            updateForgetPwdViewStatus(false)
            openForgotPassword()
            getLogger()?.logForgetPwdClick()
        }
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                // Only ACTION_UP cancels and consumes the event; ACTION_DOWN returns false, so
                // each press cancels once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    when (event.action) {
                        KeyEvent.ACTION_UP -> {
                            dismissAllowingStateLoss()
                            verifyPwdListener?.onCancel()
                            return true
                        }
                        else -> {}
                    }
                }
                return false
            }
        })
    }

    override fun getLayoutId(): Int {
        // Uses one layout inside the SDK's own BaseActivity and another when hosted by a different
        // activity.
        return if (activity is BaseActivity) {
            R.layout.cj_pay_fragment_verify_pwd_safe
        } else {
            R.layout.cj_pay_fragment_verify_pwd_safe_host
        }
    }

    override fun getModel(): BaseModel? {
        return VerifyPwdModel()
    }

    override fun next() {

    }

    override fun dismiss() {
        // Both dismiss paths run the same exit animation and then close through the base
        // dismissAllowingStateLoss.
        ScreenCaptureHelper.executeAnimation(mRootView, false, activity, object : ScreenCaptureHelper.ScreenCaptureCallback {
            override fun onAnimationStart() {

            }

            override fun onAnimationEnd() {
                activity?.let { CJPayActivityManager.allowCaptureScreen(it) }
                // The super@ qualifier reaches the base implementation; an unqualified call would
                // re-enter the override and start the animation again.
                super@VerifyPwdSafeFragment.dismissAllowingStateLoss()
            }
        })
    }

    override fun dismissAllowingStateLoss() {
        ScreenCaptureHelper.executeAnimation(mRootView, false, activity, object : ScreenCaptureHelper.ScreenCaptureCallback {
            override fun onAnimationStart() {

            }

            override fun onAnimationEnd() {
                activity?.let { CJPayActivityManager.allowCaptureScreen(it) }
                super@VerifyPwdSafeFragment.dismissAllowingStateLoss()
            }
        })
    }

    override fun onComplete(result: String?) {
        // A null result returns before anything else, so nothing is logged.
        result ?: return
        // When offline, only a toast is shown and no request is sent, but the input event below is
        // still logged.
        if (CJPayBasicUtils.isNetworkAvailable(context)) {
            if (!TextUtils.isEmpty(result)) {
                // The second argument is a fixed label string passed to SafeEncryptHelper together
                // with the plain password.
                val encryptPwd = SafeEncryptHelper.encrypt(result, "\u7ed1\u5361\u9a8c\u5bc6-safe")
                // An empty ciphertext counts as an encryption failure: the entry is cleared, a
                // toast is shown, and the method returns before logging.
                if(encryptPwd.isEmpty()){
                    clearPwdStatus()
                    CJPayBasicUtils.displayToast(context, resources.getString(R.string.cj_pay_pwd_encrypt_error))
                    return
                }
                // Loading is shown before the request; stopLoading in either presenter callback
                // hides it.
                showLoading()
                presenter?.verifyPassword(smchId,orderNo, encryptPwd)
            }
        } else {
            CJPayBasicUtils.displayToast(activity, resources.getString(R.string.cj_pay_network_error))
        }
        // Logged for every non-null completion, including offline and empty results.
        getLogger()?.logEvent("wallet_modify_password_input", null)
    }

    override fun onVerifyPwdSuccess(response: VerifyPwdResponse?) {
        // stopLoading also clears the entered password, so after any result the user retypes from
        // an empty field.
        stopLoading()
        if (response == null) {
            CJPayBasicUtils.displayToast(activity, resources.getString(R.string.cj_pay_network_error))
            return
        }

        if (response.isResponseOK()) {
            verifyPwdListener?.onVerifySuccess()
        } else {
            // Without button_info, or when button_status is not "1", the response code decides
            // between an inline tip and a toast; otherwise button_type decides.
            if (response.button_info == null || "1" != response.button_info.button_status) {
                if ("MP020403" == response.code) {
                    // A nonzero retry count fills the count template, for example 2 gives the
                    // remaining-count text with 2; a count of 0 shows the server msg instead.
                    if (response.remain_retry_count != 0) {
                        mPwdInputErrorTipView.text = resources.getString(R.string.cj_pay_pwd_error_remain_count, response.remain_retry_count)
                    } else {
                        mPwdInputErrorTipView.text = response.msg
                    }
                    mPwdInputErrorTipView.visibility = View.VISIBLE
                } else {
                    // Other codes show msg, or the network error text if msg is empty, and report
                    // the failure to the monitor under the interface name.
                    CJPayBasicUtils.displayToast(activity, if (!TextUtils.isEmpty(response.msg)) response.msg else resources.getString(R.string.cj_pay_network_error))
                    BindCardMoniterHelper.monitorInterfaceError("bytepay.member_product.verify_password", response.code, response.msg, "")
                }
            } else {
                // Type "4" shows page_desc inline, "2" and "3" open a dialog, and any other type
                // shows an inline tip.
                when (response.button_info.button_type) {
                    "4" -> {
                        mPwdInputErrorTipView.text = response.button_info.page_desc
                        mPwdInputErrorTipView.visibility = View.VISIBLE
                    }
                    "2", "3" -> {
                        //按服务端下发的按钮信息弹窗
                        val buttonInfo = response.button_info
                        if (buttonInfo != null) {
                            // The DialogButtonClickListener holds the Ref itself, so it can read
                            // the dialog stored in element after initDialog returns.
                            val dialogRef = Ref.ObjectRef<CJPayCommonDialog?>()
                            dialogRef.element = null
                            val listener = BindCardDialogManager.DialogButtonClickListener(dialogRef, null)
                            val builder = CJPayDialogUtils.getDefaultBuilder(activity)
                                .setLeftBtnListener(ButtonActionHelper.createActionListener(buttonInfo.left_button_action,
                                    dialogRef.element, this, hostInfo.merchantId, hostInfo.appId, listener))
                                .setRightBtnListener(ButtonActionHelper.createActionListener(buttonInfo.right_button_action,
                                    dialogRef.element, this, hostInfo.merchantId, hostInfo.appId, listener))
                                .setSingleBtnListener(ButtonActionHelper.createActionListener(buttonInfo.action,
                                    dialogRef.element, this, hostInfo.merchantId, hostInfo.appId, listener))
                                .setAllButtonColor(resources.getColor(R.color.cj_pay_dialog_button_color))
                            builder.setButtonInfo(buttonInfo)
                            dialogRef.element = CJPayDialogUtils.initDialog(builder)
                            dialogRef.element?.show()
                        }
                    }
                    else -> {
                        if ("MP020403" == response.code) {
                            // Unlike the branch above, the count template is used even when
                            // remain_retry_count is 0.
                            mPwdInputErrorTipView.text = resources.getString(R.string.cj_pay_pwd_error_remain_count, response.remain_retry_count)
                        } else {
                            mPwdInputErrorTipView.text = response.msg
                        }
                        mPwdInputErrorTipView.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Logs 1 for an OK response and 0 otherwise, with code and msg; a null response returns
        // earlier and is not logged.
        getLogger()?.logVerifyResult(if (response.isResponseOK()) 1 else 0, response.code, response.msg)
    }

    override fun onVerifyPwdFail(errorCode: String?, errorMessage: String?) {
        stopLoading()
        CJPayBasicUtils.displayToast(activity, resources.getString(R.string.cj_pay_network_error))
        // The presenter's errorCode and errorMessage are not shown; the user sees the generic
        // network error and the log gets 0 with no code.
        getLogger()?.logVerifyResult(0, null, null)
    }

    private fun clearPwdStatus() {
        mCurrentInputPwdStr = ""
        mPwdEditTextView.setText(mCurrentInputPwdStr)
        // Asks the custom edit view to redraw so the cleared input shows as empty.
        mPwdEditTextView.postInvalidate()
        mPwdInputErrorTipView.text = ""
        mPwdInputErrorTipView.visibility = View.GONE
    }

    /**
     * Sets both the enabled state and the text colour, so the view looks disabled while clicks are
     * blocked.
     */
    private fun updateForgetPwdViewStatus(isClickEnable: Boolean) {
        mForgetPwdView.isEnabled = isClickEnable
        if (isClickEnable) {
            mForgetPwdView.setTextColor(resources.getColor(R.color.cj_pay_forget_pwd_enable_color))
        } else {
            mForgetPwdView.setTextColor(resources.getColor(R.color.cj_pay_forget_pwd_disable_color))
        }
    }

    private fun openForgotPassword() {
        ForgotPwdNavigator.open(appId, merchantId, context)
    }

    private fun stopLoading() {
        clearPwdStatus()
        LoadingHelper.hideLoading()
        hideStyleLoading()
    }

    private fun showLoading() {
        // When LoadingHelper reports it could not show its loading view, the fragment's own style
        // loading is shown; stopLoading hides both.
        if (!LoadingHelper.showLoading(activity, "")) {
            showStyleLoading()
        }
    }
}

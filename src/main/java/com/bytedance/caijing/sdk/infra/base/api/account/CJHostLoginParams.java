/*
 * Bundles the options of one sign-in request. scene and fromCJPay are fixed by the constructor.
 * The display and entry options can be changed later, and the flags start false, so a caller sets
 * only what it needs.
 */
package com.bytedance.caijing.sdk.infra.base.api.account;

/**
 * How the host's sign-in page is shown when the SDK asks for it from {@code scene}.
 * A plain Java bean, so that callers use both setX(...) and the property form.
 */
public class CJHostLoginParams {
    /**
     * May be null, since the constructor does not check it.
     */
    private final String scene;
    private final boolean fromCJPay;
    private boolean bgTransparent;
    /**
     * Stays non-null unless a caller passes null to setThemeId; the same holds for enterMethod and
     * setEnterMethod.
     */
    private String themeId = "";
    private boolean forbidOutsideTouch;
    private boolean needOutlineShadow;
    private boolean showHalfPage;
    private String enterMethod = "";

    public CJHostLoginParams(String scene, boolean fromCJPay) {
        this.scene = scene;
        this.fromCJPay = fromCJPay;
    }

    public String getScene() { return scene; }
    public boolean isFromCJPay() { return fromCJPay; }
    /**
     * The getter is named isBGTransparent, so the Kotlin property is isBGTransparent as well.
     */
    public boolean isBGTransparent() { return bgTransparent; }
    public void setBGTransparent(boolean value) { bgTransparent = value; }
    public String getThemeId() { return themeId; }
    public void setThemeId(String value) { themeId = value; }
    public boolean isForbidOutsideTouch() { return forbidOutsideTouch; }
    public void setForbidOutsideTouch(boolean value) { forbidOutsideTouch = value; }
    public boolean isNeedOutlineShadow() { return needOutlineShadow; }
    public void setNeedOutlineShadow(boolean value) { needOutlineShadow = value; }
    public boolean isShowHalfPage() { return showHalfPage; }
    public void setShowHalfPage(boolean value) { showHalfPage = value; }
    public String getEnterMethod() { return enterMethod; }
    public void setEnterMethod(String value) { enterMethod = value; }
}

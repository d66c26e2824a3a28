/*
 * Builds a horizontal row of voucher tags, turning each bean or TagItem into an inflated view with
 * text, optional left and right icons and a rounded background that depends on a style number.
 * Each new tag view is appended as a child. At the same moment its item goes into tagItems, so a
 * child at index i is described by tagItems[i], which the text getters depend on. Widths are
 * computed by measuring every child at its unconstrained natural size plus margins. The same sum
 * is used by getTagWidth, by getVisibleTagsText and by onLayout, which hides every child from the
 * first one that overflows. The clear paths empty the children and both lists together.
 */
package com.android.ttcjpaysdk.base.ui.component.tag

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.ui.component.base.StdUIbaseDraw
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

/**
 * Tag children are appended only by addTagView, which updates views, the child list and tagItems
 * in one step. Adding or removing children any other way would break the index match the getters
 * assume.
 */
class CJTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the inflated tag views in add order. Only its emptiness is read, to give every tag
     * after the first a 4dp left margin.
     */
    private val views = mutableListOf<View>()
    /**
     * Holds the items in the same order as the children. tagsText and getVisibleTagsText index it
     * by child index.
     */
    private val tagItems = mutableListOf<TagItem>()

    init {
        orientation = HORIZONTAL
        // A ViewGroup skips onDraw by default, so this is needed for the StdUIbaseDraw call in
        // onDraw to run.
        setWillNotDraw(false)
    }

    /**
     * Appends without clearing, so the new tags follow any already shown. bindVoucherTags is the
     * replacing form.
     */
    fun addTagBeans(tags: List<CJVoucherTagBean>) {
        tags.forEach { addTagBean(it) }
    }

    /**
     * Returns null for a null or empty input. An unparseable input falls back to the parsed
     * default, or to null when the default is blank; for example "#GG0000" with default "#FE2C55"
     * yields the #FE2C55 color. The default itself is parsed outside the try.
     */
    private fun parseColorOrNull(colorString: String?, defaultColorString: String? = ""): Int? {
        if (colorString.isNullOrEmpty()) return null

        return try {
            Color.parseColor(colorString)
        } catch (e: Exception) {
            if (!defaultColorString.isNullOrBlank()) {
                Color.parseColor(defaultColorString)
            } else {
                null
            }
        }
    }

    /**
     * All three must be reset together so that child indexes keep matching tagItems.
     */
    fun clearTags() {
        removeAllViews()
        views.clear()
        tagItems.clear()
    }

    /**
     * Reads tagItems by child index, so it relies on both having the same size.
     */
    val tagsText: List<String>
        get() {
            val tags = mutableListOf<String>()
            for (i in 0 until childCount) {
                tags.add(tagItems[i].textContent)
            }
            return tags
        }

    /**
     * Each child is measured unconstrained, so this is the natural width of the whole row, not the
     * laid-out width. For example, tags 40px and 30px wide, with a 4dp margin at density 2, give
     * 40 + 8 + 30 = 78.
     */
    fun getTagWidth(): Int {
        var width = 0
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            val layoutParams = view.layoutParams as LayoutParams
            width += layoutParams.marginStart + measureViewWidth(view) + layoutParams.marginEnd
        }
        return width
    }

    /**
     * Passed to StdUIbaseDraw.draw together with the current size.
     */
    val tagName: String
        get() = "CJTag"

    /**
     * Returns null when Base64.decode rejects malformed input. decodeByteArray returns null when
     * the bytes are not a decodable image.
     */
    private fun decodeBase64Bitmap(base64: String): Bitmap? {
        val bytes = try {
            Base64.decode(base64, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return null
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // ViewGroup.draw calls onDraw after the background and before dispatching to children, so
        // this draws between the two.
        StdUIbaseDraw.draw(canvas, width, height, tagName)
    }

    // Returns how many leading tags fit into the given width.
    private fun findVisibleCount(showWidth: Int): Int {
        // Example: with showWidth 70 and the 40px and 8+30px tags, the sum is 40 after the first
        // tag and 78 after the second, so the result is 1.
        var width = 0
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            val layoutParams = view.layoutParams as LayoutParams
            width += layoutParams.marginStart + measureViewWidth(view) + layoutParams.marginEnd
            // The comparison is strict, so a row that fills showWidth exactly keeps all its tags.
            if (width > showWidth) {
                return i
            }
        }
        return childCount
    }

    /**
     * Returns the texts of the leading tags whose summed natural widths fit into showWidth.
     * Children already set to GONE are still measured and counted, so the result does not depend
     * on an earlier layout pass.
     */
    fun getVisibleTagsText(showWidth: Int): List<String> {
        val visibleCount = findVisibleCount(showWidth)
        return mutableListOf<String>().apply {
            for (i in 0 until childCount) {
                if (i < visibleCount) {
                    add(tagItems[i].textContent)
                }
            }
        }
    }

    private fun measureViewWidth(view: View): Int {
        // A size of 0 with UNSPECIFIED mode lets the child report its full content width. Calling
        // measure on the child replaces its stored measured width and height with these
        // unconstrained values.
        val spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        return view.measuredWidth
    }

    /**
     * Only beans whose style_type equals the DEFAULT type string produce a tag. Only the first two
     * label entries are read. The cases are: one TEXT entry gives text only; TEXT then PICTURE
     * adds a right icon; PICTURE then any entry adds a left icon and takes the second entry's
     * text. For example, [PICTURE(icon_url=u), TEXT("10 off")] gives text "10 off" with u loaded
     * as the left icon.
     */
    private fun addTagBean(cjVoucherTagBean: CJVoucherTagBean) {
        val tagListJson = cjVoucherTagBean.label
        if (tagListJson.isEmpty()) return
        // 0: stroke, 1: light fill, 2: dark fill
        val tagType = when (cjVoucherTagBean.tag_type) {
            "FILL_LIGHT" -> {
                1
            }

            "FILL_DARK" -> {
                2
            }

            else -> {
                // Any other tag_type, including null, maps to the stroke style.
                0
            }
        }
        if (CJEventType.DEFAULT.typeStr == cjVoucherTagBean.style_type) {
            var imageUrl: String? = null
            var imgBitmap: Bitmap? = null
            var text: String? = null
            var imageUrl2: String? = null
            var imgBitmap2: Bitmap? = null
            val tagListSize = tagListJson.size
            when (tagListSize) {
                0 -> return
                1 -> {
                    if (tagListJson[0].type == CJLabelType.TEXT.typeStr) {
                        text = tagListJson[0].text
                    } else {
                        return
                    }
                }

                else -> {
                    if (tagListJson[0].type == CJLabelType.PICTURE.typeStr && tagListJson[1].type == CJLabelType.PICTURE.typeStr) {
                        return
                    } else if (tagListJson[0].type == CJLabelType.TEXT.typeStr) {
                        text = tagListJson[0].text
                        if (tagListJson[1].type == CJLabelType.PICTURE.typeStr) {
                            val imgBase64 = tagListJson[1].img_base64
                            // The base64 image wins over icon_url. A non-empty base64 that fails
                            // to decode leaves the icon empty, because the URL is read only when
                            // img_base64 is empty.
                            if (!imgBase64.isNullOrEmpty()) {
                                imgBitmap2 = decodeBase64Bitmap(imgBase64)
                            } else {
                                val imgUrl = tagListJson[1].icon_url
                                if (!imgUrl.isNullOrEmpty()) {
                                    imageUrl2 = imgUrl
                                }
                            }
                        }
                    } else if (tagListJson[0].type == CJLabelType.PICTURE.typeStr) {
                        val imgBase64 = tagListJson[0].img_base64
                        if (!imgBase64.isNullOrEmpty()) {
                            imgBitmap = decodeBase64Bitmap(imgBase64)
                        } else {
                            val imgUrl = tagListJson[0].icon_url
                            if (!imgUrl.isNullOrEmpty()) {
                                imageUrl = imgUrl
                            }
                        }
                        text = tagListJson[1].text
                    }
                }
            }
            // A label whose first entry is neither TEXT nor PICTURE, or whose text is missing,
            // ends here without a tag.
            if (text.isNullOrEmpty()) return
            // Bean tags always use the new style, so their colors and type pick the background
            // drawn in the isNewStyle branch.
            addTag(
                TagItem(
                    textContent = text,
                    styleType = tagType,
                    textColor = cjVoucherTagBean.tag_text_color,
                    borderColor = cjVoucherTagBean.tag_border_color,
                    fillColor = cjVoucherTagBean.tag_fill_color,
                    leftIconBitmap = imgBitmap,
                    leftIconUrl = imageUrl,
                    rightIconBitmap = imgBitmap2,
                    rightIconUrl = imageUrl2,
                ),
                true,
            )
        } else if (CJEventType.COMBINE.typeStr == cjVoucherTagBean.style_type) {
            return
        }
    }

    /** Shows only the tags of a "tag56" JSON. */
    fun setTagData(tagsJsonStr: String) {
        clearTags()
        addTagsFromJson(tagsJsonStr)
    }

    /** Shows only the given tags. */
    fun bindVoucherTags(tags: List<CJVoucherTagBean>) {
        clearTags()
        addTagBeans(tags)
    }

    /**
     * Same effect as clearTags.
     */
    fun resetAllState() = clearTags()

    /**
     * Appends without clearing. Each tag56 entry goes through addTagBean, so entries that are not
     * of the DEFAULT style add nothing.
     */
    fun addTagsFromJson(tagsJsonStr: String) {
        // The parser gives null for malformed JSON, which adds no tag.
        CJPayJsonParser.fromJson(tagsJsonStr, CJVoucherMsgBean::class.java)?.tag56?.forEach {
            addTagBean(it)
        }
    }

    private fun tintDrawable(drawable: Drawable?, color: ColorDrawable): Drawable {
        // mutate keeps the color filter from changing other drawables that share this drawable's
        // constant state.
        val drawableWrap = drawable?.mutate()
        if (drawableWrap == null) {
            // With no drawable to tint, the translucent ColorDrawable itself becomes the
            // background.
            return color
        } else {
            val mode = PorterDuff.Mode.SRC_OVER
            // ColorDrawable.getColor includes the alpha set on it, so a caller's low alpha makes
            // this a faint wash drawn over the existing background.
            drawableWrap.setColorFilter(color.color, mode)
            return drawableWrap
        }
    }

    private fun loadImage(imageView: ImageView, imageUrl: String) {
        // The view is made visible before loading starts. If the service lookup returns null, it
        // stays visible with whatever image it already had.
        imageView.viewVisible()
        CJServiceManager.getService(FrescoGifService::class.java)
            ?.loadImage(imageView, imageUrl, object : ImageLoadListener {
                override fun onFinalImageSet(imageUri: String?, animatable: Animatable?) {
                }

                override fun onFailure(imageUri: String?, throwable: Throwable?) {
                }
            })
    }

    /**
     * Any exception while inflating or styling is caught and the tag is dropped. Since the view is
     * attached only near the end of addTagView, a failure during styling leaves the children and
     * tagItems unchanged.
     */
    fun addTag(item: TagItem, isNewStyle: Boolean) {
        try {
            addTagView(item, isNewStyle)
        } catch (e: Exception) {
        }
    }

    private fun addTagView(item: TagItem, isNewStyle: Boolean) {
        // Inflated with a null root, so the layout params are built and set explicitly further
        // down.
        val tagView = LayoutInflater.from(context).inflate(
            R.layout.ttcjpay_cj_voucher_title_tag_view,
            null,
        )

        val leftIcon = tagView.findViewById<ImageView>(R.id.tag_left_icon)
        // leftIconVisible shows a fixed drawable. A bitmap or URL below can still replace it and
        // make the icon visible even when this flag is false.
        if (item.leftIconVisible) {
            leftIcon.setImageResource(R.drawable.cj_pay_coupon_black_btn_close)
            leftIcon.visibility = VISIBLE
        } else {
            leftIcon.visibility = GONE
        }
        val night = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // In night mode the night bitmap is used, falling back to the day bitmap when there is
        // none. For example, a night-mode item with only leftIconBitmap still shows that bitmap.
        val leftBitmap = if (night) item.leftIconBitmapNight ?: item.leftIconBitmap else item.leftIconBitmap
        if (leftBitmap != null) {
            leftBitmap.let {
                leftIcon.setImageBitmap(it)
                leftIcon.visibility = VISIBLE
            }
        } else {
            // The URL is used only when neither bitmap applies. With no bitmap and no URL, the
            // icon keeps the visibility set above.
            item.leftIconUrl?.let {
                loadImage(leftIcon, it)
            }
        }

        val rightIcon = tagView.findViewById<ImageView>(R.id.tag_right_icon)
        if (item.rightIconVisible) {
            rightIcon.setImageResource(R.drawable.cj_pay_coupon_black_btn_close)
            rightIcon.visibility = VISIBLE
        } else {
            rightIcon.visibility = GONE
        }
        // The right icon follows the same order as the left icon (bitmap, then URL), but it has no
        // night variant.
        if (item.rightIconBitmap != null) {
            item.rightIconBitmap?.let {
                rightIcon.setImageBitmap(item.rightIconBitmap)
                rightIcon.visibility = VISIBLE
            }
        } else {
            item.rightIconUrl?.let {
                loadImage(rightIcon, it)
            }
        }

        val tagText = tagView.findViewById<TextView>(R.id.tag_text_view)
        tagText.text = item.textContent
        // TextView.textSize is in sp, so SIZE_14 gives 10sp text and SIZE_19 gives 11sp, inside
        // tags 14dp and 19dp high.
        val tagTextSize: Float = when (item.textSize) {
            TagSize.SIZE_14 -> {
                10f
            }

            TagSize.SIZE_19 -> {
                11f
            }
        }
        tagText.textSize = tagTextSize

        if (isNewStyle) {
            tagText.maxLines = 1
            tagText.ellipsize = TextUtils.TruncateAt.END

            // This fallback serves only as the text color source for styles 0 and 1 when textColor
            // is empty.
            val borderColor = if (item.borderColor.isNullOrEmpty()) "#FE2C55" else item.borderColor
            val radius = CJPayBasicUtils.dipToPX(context, 2f)
            val gradientDrawable = GradientDrawable()

            // A styleType other than 0, 1 or 2 leaves the inflated layout's own background
            // unchanged.
            when (item.styleType) {
                0 -> {
                    // Stroke style: the border uses borderColor, or half-opaque #FE2C55 when it is
                    // empty. The fill is set only when fillColor is given, and an invalid fill
                    // becomes transparent.
                    val borderNewColor = item.borderColor.takeIf { it?.isNotEmpty() == true } ?: "#80FE2C55"

                    item.fillColor.takeIf { it?.isNotEmpty() == true }?.also {
                        parseColorOrNull(it, "#00000000")?.also { color ->
                            gradientDrawable.setColor(color)
                        }
                    }

                    // An exception here skips the remaining text and stroke colors, but the corner
                    // radius and background below are still applied.
                    try {
                        // The text color is textColor when given, with an invalid value becoming
                        // #FE2C55. Otherwise it follows borderColor.
                        if (item.textColor?.isNotEmpty() == true) {
                            parseColorOrNull(item.textColor, "#FE2C55")?.also { colorInt ->
                                tagText.setTextColor(colorInt)
                            }
                        } else {
                            parseColorOrNull(borderColor, "#FE2C55")?.also { colorInt ->
                                tagText.setTextColor(colorInt)
                            }
                        }

                        if (borderNewColor.isNotBlank()) {
                            parseColorOrNull(borderNewColor, "#80FE2C55")?.let { strokeColorInt ->
                                gradientDrawable.setStroke(CJPayBasicUtils.dipToPX(context, 0.5f), strokeColorInt)
                            }
                        }
                    } catch (e: Exception) {
                    }

                    gradientDrawable.cornerRadius = radius.toFloat()
                    tagView.background = (gradientDrawable)
                }

                // Light fill: the fill is fillColor or white, and a stroke is added only when
                // borderColor is given. The text color uses the same rules as the stroke style.
                1 -> {
                    if (item.fillColor.isNullOrEmpty()) {
                        parseColorOrNull("#ffffff")?.also { colorInt ->
                            gradientDrawable.setColor(colorInt)
                        }
                    } else {
                        parseColorOrNull(item.fillColor, "#ffffff")?.also { colorInt ->
                            gradientDrawable.setColor(colorInt)
                        }
                    }

                    try {
                        if (item.textColor?.isNotEmpty() == true) {
                            parseColorOrNull(item.textColor, "#FE2C55")?.also { colorInt ->
                                tagText.setTextColor(colorInt)
                            }
                        } else {
                            parseColorOrNull(borderColor, "#FE2C55")?.also { colorInt ->
                                tagText.setTextColor(colorInt)
                            }
                        }

                        if (item.borderColor?.isNotEmpty() == true) {
                            parseColorOrNull(item.borderColor, "#00000000")?.also { colorInt ->
                                gradientDrawable.setStroke(CJPayBasicUtils.dipToPX(context, 0.5f), colorInt)
                            }
                        }
                    } catch (e: Exception) {
                    }

                    gradientDrawable.cornerRadius = radius.toFloat()
                    tagView.background = (gradientDrawable)

                    // A second pass washes the background with fillColor, or #FE2C55 when
                    // fillColor is empty, at alpha 30 out of 255 through tintDrawable.
                    val color = parseColorOrNull("#FE2C55")!!
                    var colorDrawable = ColorDrawable(color)
                    if (item.fillColor?.isNotEmpty() == true) {
                        parseColorOrNull(item.fillColor, "#FE2C55")?.also { colorInt ->
                            colorDrawable = ColorDrawable(colorInt)
                        }
                    }

                    colorDrawable.alpha = 30
                    tagView.background = (tintDrawable(tagView.background, colorDrawable))
                }

                // Dark fill: the fill is fillColor or #FE2C55, the text is textColor or white, and
                // a 0.5dp stroke is drawn only when borderColor is given.
                2 -> {
                    if (item.fillColor.isNullOrEmpty()) {
                        parseColorOrNull("#FE2C55")?.also { colorInt ->
                            gradientDrawable.setColor(colorInt)
                        }
                    } else {
                        parseColorOrNull(item.fillColor, "#FE2C55")?.also { colorInt ->
                            gradientDrawable.setColor(colorInt)
                        }
                    }

                    try {
                        if (item.textColor.isNullOrEmpty()) {
                            parseColorOrNull("#FFFFFF")?.also { colorInt ->
                                tagText.setTextColor(colorInt)
                            }
                        } else {
                            parseColorOrNull(item.textColor, "#FFFFFF")?.also { colorInt ->
                                tagText.setTextColor(colorInt)
                            }
                        }

                        if (item.borderColor?.isNotEmpty() == true) {
                            parseColorOrNull(item.borderColor, "#00000000")?.also { colorInt ->
                                gradientDrawable.setStroke(CJPayBasicUtils.dipToPX(context, 0.5f), colorInt)
                            }
                        }
                    } catch (e: Exception) {
                    }

                    gradientDrawable.cornerRadius = radius.toFloat()
                    tagView.background = (gradientDrawable)
                }
            }


        } else {
            // The old style reuses the inflated background only if it is a GradientDrawable. In
            // that case it sets both the stroke and the fill to #57c8cad0, with stroke width and
            // corner radius both 0.5dp. With any other background, only the text color changes.
            val radius = CJPayBasicUtils.dipToPX(context, 0.5f)
            val drawable = tagView.background as? GradientDrawable
            if (item.textColor.isNullOrEmpty()) {
                parseColorOrNull("#57404040", "#57404040")?.also { colorInt ->
                    tagText.setTextColor(colorInt)
                }
            } else {
                parseColorOrNull(item.textColor, "#57404040")?.also { colorInt ->
                    tagText.setTextColor(colorInt)
                }
            }
            drawable?.let {
                it.setStroke(radius, parseColorOrNull("#57c8cad0")!!)

                it.setColor(parseColorOrNull("#57c8cad0")!!)

                it.cornerRadius = radius.toFloat()
            }
        }

        val tagHeightDp: Float = when (item.textSize) {
            TagSize.SIZE_14 -> {
                14f
            }

            TagSize.SIZE_19 -> {
                19f
            }
        }

        // The tag height is fixed at 14dp or 19dp, and the width wraps the content.
        val tagHeight = CJPayBasicUtils.dipToPX(context, tagHeightDp)
        val tagParams = LayoutParams(LayoutParams.WRAP_CONTENT, tagHeight)
        // Only the left margin is set: 4dp for every tag after the first and 0 for the first, so
        // the row has no leading gap.
        tagParams.setMargins(
            if (views.isNotEmpty()) CJPayBasicUtils.dipToPX(context, 4f) else 0, 0, 0,
            0,
        )
        tagView.layoutParams = tagParams

        // These three steps keep views, the children and tagItems in the same order and size.
        views.add(tagView)
        addView(tagView)
        tagItems.add(item)

        when (item.textSize) {
            TagSize.SIZE_14 -> {
                // The cast needs the text view's parent in the inflated layout to give it
                // LinearLayout.LayoutParams.
                val params = tagText.layoutParams as LayoutParams
                params.height = CJPayBasicUtils.dipToPX(context, 14f)
                // The small tag gives the text the full 14dp height, bottom-aligned and lifted by
                // 0.7dp. The large tag centers its text vertically in 19dp.
                params.topMargin = CJPayBasicUtils.dipToPX(context, -0.7f)
                tagText.layoutParams = params
                tagText.gravity = Gravity.BOTTOM
                requestLayout()
            }

            TagSize.SIZE_19 -> {
                val params = tagText.layoutParams as LayoutParams
                params.height = CJPayBasicUtils.dipToPX(context, 19f)
                tagText.layoutParams = params
                tagText.gravity = Gravity.CENTER_VERTICAL
                requestLayout()
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Hide the tags that do not fit into the measured width.
        val visibleCount = findVisibleCount(measuredWidth)
        for (i in 0 until childCount) {
            // Children are only ever set to GONE here, never shown again. A wider row later does
            // not bring hidden tags back; re-adding the tags through the clear and bind paths
            // does.
            if (i >= visibleCount) {
                getChildAt(i).visibility = GONE
            }
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * The background depends on styleType: 0 is stroke, 1 is light fill, 2 is dark fill. The left
     * icon prefers leftIconBitmapNight in night mode, then leftIconBitmap, then leftIconUrl. In
     * the secondary constructor a non-zero tagType wins; otherwise checked gives 2 and
     * canUseVoucher gives 1. For example, TagItem("A", checked = true, canUseVoucher = true) has
     * styleType 2, and adding tagType = 1 makes it 1.
     */
    open class TagItem(
        val textContent: String = "",
        val styleType: Int = 0,
        val textSize: TagSize = TagSize.SIZE_14,
        val textColor: String? = null,
        val borderColor: String? = null,
        val fillColor: String? = null,
        val leftIconBitmap: Bitmap? = null,
        val leftIconUrl: String? = null,
        val leftIconVisible: Boolean = false,
        val rightIconBitmap: Bitmap? = null,
        val rightIconUrl: String? = null,
        val rightIconVisible: Boolean = false,
        val leftIconBitmapNight: Bitmap? = null,
    ) {
        /** The item form of the tag samples: checked draws like tagType 2, canUseVoucher like tagType 1. */
        constructor(
            text: String,
            checked: Boolean = false,
            canUseVoucher: Boolean = false,
            tagType: Int = 0,
            innerWidth: TagSize = TagSize.SIZE_14,
            prefixImageResource: Bitmap? = null,
            prefixImageResourceNight: Bitmap? = null,
        ) : this(
            textContent = text,
            styleType = if (tagType != 0) tagType else if (checked) 2 else if (canUseVoucher) 1 else 0,
            textSize = innerWidth,
            leftIconBitmap = prefixImageResource,
            leftIconBitmapNight = prefixImageResourceNight,
        )
    }

    companion object {}

    /**
     * Chooses both the text size (10sp or 11sp) and the tag and text heights (14dp or 19dp).
     */
    enum class TagSize {
        SIZE_14, SIZE_19
    }
}

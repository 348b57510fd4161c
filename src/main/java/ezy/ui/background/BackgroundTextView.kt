/*
 * Text view whose background is a BackgroundDrawable read from the same XML attributes, and which
 * can draw an icon centered together with its single line of text. The icon widens the left
 * compound padding by its width plus the gap, shifting the text layout, and onDraw places the icon
 * so icon, gap and text form one centered block.
 */
package ezy.ui.background

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView

open class BackgroundTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        AppCompatTextView(context, attrs, defStyle) {

    // region 默认属性值

    private var icon: Drawable? = null //图标
    private var iconGap = 0 //图标和文字域边距

    // endregion

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BackgroundTextView)
        icon = a.getDrawable(R.styleable.BackgroundTextView_android_icon)
        iconGap = a.getDimensionPixelSize(R.styleable.BackgroundTextView_bkIconGap, 0)
        a.recycle()
        // onDraw measures only the first layout line and assumes centered text, which these two
        // settings provide.
        maxLines = 1
        gravity = Gravity.CENTER
        initBackground(context, attrs, defStyle)
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own fields are
     * initialized.
     */
    @Suppress("LeakingThis")
    protected open fun initBackground(context: Context, attrs: AttributeSet? , defStyle: Int){
        this.background=BackgroundDrawable(context,attrs)
    }

    /**
     * 设置按钮图标
     * @param iconResId 图标
     */
    fun setIconResource(@DrawableRes iconResId: Int) {
        if (iconResId != 0) {
            // A zero id keeps the current icon; requestLayout is needed because the icon changes
            // the left padding.
            icon = context.getDrawable(iconResId)
            requestLayout()
            invalidate()
        }
    }

    override fun getCompoundPaddingLeft(): Int {
        return if (icon == null) {
            super.getCompoundPaddingLeft()
        } else super.getCompoundPaddingLeft() + (icon?.intrinsicWidth?:throw NullPointerException()) + iconGap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        (icon)?.run {
            //x偏移[(原来padding+文字宽度+icon大小+gap)/2]
            val gLeft = (((width - intrinsicWidth - iconGap - layout.getLineWidth(0).toInt() + super@BackgroundTextView.getCompoundPaddingLeft() - compoundPaddingRight) / 2))
            //y偏移
            val gTop = (height - intrinsicHeight + compoundPaddingTop - compoundPaddingBottom) / 2
            // Example: width 300, icon 24, gap 8, text 100, base paddings 10 and 10 give left =
            // (300 − 24 − 8 − 100 + 10 − 10) / 2 = 84; the superclass padding is used so the
            // icon's reserved space is not counted twice.
            setBounds(gLeft, gTop, gLeft + intrinsicWidth, gTop + intrinsicHeight)
            draw(canvas)
        }
    }
}

/*
 * Builds and immediately shows common dialogs, returning each one so the caller can dismiss it
 * later. The loading and spinning views are assembled in code around an endlessly rotating icon.
 * The dropdown and bottom-sheet helpers only wrap a caller's view in DropdownDialog or
 * BottomDialog.
 */
package ezy.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

object DialogUtil {

    /**
     * Returns a dialog that is already showing; nothing here dismisses it or sets a timeout, so
     * the caller must dismiss it.
     */
    fun showLoading(context: Context, title: String = "加载中..."): Dialog {
        // A pivot at 0.5 of the view's own width and height spins the icon around its center, one
        // turn per 2250 ms at constant speed, repeating without end.
        val anim = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 2250
            interpolator = LinearInterpolator()
            repeatCount = RotateAnimation.INFINITE
        }
        // This is ten density-independent pixels converted to pixels. At density 2.0 it is 20 px,
        // so the text's minimum width below becomes 120 px.
        val padding = (context.resources.displayMetrics.density * 10).toInt()

        val loadingView = AppCompatImageView(context).apply {
            setImageResource(R.mipmap.naive_ic_loading)
            startAnimation(anim)
        }
        val textView = AppCompatTextView(context).apply {
            // 0xC0FFFFFF is white at alpha 0xC0, about 75 percent opaque. toInt keeps the bits,
            // since the literal is a Long beyond Int range.
            setTextColor(0xC0FFFFFF.toInt())
            text = title
            minWidth = padding * 6
        }
        val frameLayout = LinearLayoutCompat(context).apply {
            setPadding(padding, padding, padding, padding)
            orientation = LinearLayoutCompat.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.naive_bg_loading)
            addView(loadingView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            addView(textView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }
        val dialog = CustomDialog(context).setView(frameLayout)
        dialog.show()
        return dialog
    }

    /**
     * Uses the same rotating icon as showLoading, but with no text and no padding, so the
     * background wraps the icon alone.
     */
    fun showSpinning(context: Context): Dialog {
        val anim = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 2250
            interpolator = LinearInterpolator()
            repeatCount = RotateAnimation.INFINITE
        }
        val loadingView = AppCompatImageView(context).apply {
            setImageResource(R.mipmap.naive_ic_loading)
            startAnimation(anim)
        }
        val frameLayout = FrameLayout(context).apply {
            setBackgroundResource(R.drawable.naive_bg_loading)
            addView(loadingView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }
        val dialog = CustomDialog(context).setView(frameLayout)
        dialog.show()
        return dialog
    }

    /**
     * DropdownDialog places the dialog under anchor; custom becomes its content.
     */
    fun showDropdown(context: Context, custom: View, anchor: View): CustomDialog {
        val dialog = DropdownDialog(context, anchor)
                .setView(custom)
        dialog.show()
        return dialog
    }

    /**
     * Uses BottomDialog defaults: theme 0 and full-width fill.
     */
    fun showBottomSheet(context: Context, custom: View): CustomDialog {
        val dialog = BottomDialog(context)
                .setView(custom)
        dialog.show()
        return dialog
    }

    /**
     * Same as the view overload, but passes a layout resource to setView.
     */
    fun showBottomSheet(context: Context, @LayoutRes resId: Int): CustomDialog {
        val dialog = BottomDialog(context)
                .setView(resId)
        dialog.show()
        return dialog
    }
}

/*
 * Static Android helpers: copying text to the clipboard, showing one shared toast, switching a
 * TextView between strike-through and underline, converting dp to px, and formatting numeric
 * strings without trailing zeros.
 */
package me.dradalin.framework.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import java.math.BigDecimal
import kotlin.jvm.JvmStatic

object CommonUtil {
    /**
     * A single Toast is reused, so rapid calls replace the text instead of queuing new toasts. It
     * is built from the application context, so no Activity is held.
     */
    private var mToast: Toast? = null

    @JvmStatic
    fun copyData(context: Context, data: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("data", data)
        cm.setPrimaryClip(clipData)
    }

    @JvmStatic
    fun showToast(context: Context, content: String) {
        if (mToast == null) {
            mToast = Toast.makeText(context.applicationContext, content, Toast.LENGTH_SHORT)
            mToast!!.setGravity(Gravity.CENTER, 0, 0)
        } else {
            mToast!!.setText(content)
        }
        mToast!!.show()
    }

    @JvmStatic
    fun setTextFlag(textView: TextView, midFlag: Boolean) {
        if (midFlag) {
            // Clears the underline bit and sets strike-through. The else branch does the reverse,
            // so the two styles never stack.
            textView.paint.flags = textView.paint.flags and Paint.UNDERLINE_TEXT_FLAG.inv() or Paint.STRIKE_THRU_TEXT_FLAG//设置中间横线
        } else {
            textView.paint.flags = textView.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv() or Paint.UNDERLINE_TEXT_FLAG//下划线
        }
        textView.paint.isAntiAlias = true//抗锯齿
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    @JvmStatic
    fun dp2px(context: Context, dipValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (dipValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun getPrettyNumber(number: String): String {
        return BigDecimal.valueOf(number.toDouble()).stripTrailingZeros().toPlainString()
    }
}

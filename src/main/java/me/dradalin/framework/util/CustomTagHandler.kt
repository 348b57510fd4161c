package me.dradalin.framework.util

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import me.dradalin.framework.R
import org.xml.sax.XMLReader

/**
 * Colours the text of every tag Html does not know itself (e.g. `<hl>name</hl>`) with [colors]'
 * default colour, or colorAccent without it. The html/body wrappers the parser adds are left alone.
 */
class CustomTagHandler(context: Context, colors: ColorStateList?) : Html.TagHandler {

    private val color = colors?.defaultColor ?: ContextCompat.getColor(context, R.color.colorAccent)

    private class Mark

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (tag.equals("html", true) || tag.equals("body", true)) return
        if (opening) {
            output.setSpan(Mark(), output.length, output.length, Spanned.SPAN_MARK_MARK)
        } else {
            val mark = output.getSpans(0, output.length, Mark::class.java).lastOrNull() ?: return
            val start = output.getSpanStart(mark)
            output.removeSpan(mark)
            if (start < output.length) {
                output.setSpan(ForegroundColorSpan(color), start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}

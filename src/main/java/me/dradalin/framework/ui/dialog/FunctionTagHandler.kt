/*
 * Adapts a lambda to Html.TagHandler by passing every tag event, with its output buffer and
 * reader, unchanged to that lambda.
 */
package me.dradalin.framework.ui.dialog

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

class FunctionTagHandler(private val fn: (opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) -> Unit) : Html.TagHandler {
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        fn(opening, tag, output, xmlReader)
    }
}

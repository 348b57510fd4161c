/*
 * Shows a non-cancelable choice dialog built from dialog_protect and reports the choice once
 * through a callback.
 */
package com.velvenia.heroescamp.dialog

import android.app.Activity
import android.widget.TextView
import com.velvenia.heroescamp.R
import ezy.ui.dialog.CustomDialog

/** 首次启动的隐私保护提示：同意回调 "use"，不同意回调 "notUse" */
class ProtectDialog(activity: Activity) : CustomDialog(activity) {

    init {
        setView(R.layout.dialog_protect)
        // Back presses and outside taps cannot close it, so the dialog only goes through one of
        // the two buttons.
        setCancelable(false)
    }

    fun show(onChoice: (String) -> Unit) {
        // Each call to show replaces both listeners. Each listener dismisses before calling
        // onChoice.
        vRoot.findViewById<TextView>(R.id.btn_use).setOnClickListener {
            dismiss()
            onChoice("use")
        }
        vRoot.findViewById<TextView>(R.id.btn_not_use).setOnClickListener {
            dismiss()
            onChoice("notUse")
        }
        show()
    }
}

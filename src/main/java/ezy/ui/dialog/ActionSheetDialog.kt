/*
 * Shows a bottom sheet that lists the given strings above a cancel button. Every tap goes to one
 * stored listener, and then the dialog is dismissed. Item taps report their list position. Cancel
 * reports -1 with a null parent, so a single callback can tell the two apart.
 */
package ezy.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

class ActionSheetDialog(context: Context, themeResId: Int, items: Array<String>, cancel: String = "取消")
    : BottomDialog(context, themeResId, false) {

    private var mListener: AdapterView.OnItemClickListener? = null

    /**
     * Theme 0 is passed through to BottomDialog, and the cancel label keeps its default.
     */
    constructor(context: Context, items: Array<String>) : this(context, 0, items)

    init {
        window?.attributes?.horizontalWeight
        val view = LayoutInflater.from(context).inflate(R.layout.naive_dialog_actionsheet, null)
        val list = view.findViewById<View>(android.R.id.list) as ListView
        list.adapter = ArrayAdapter(context, R.layout.naive_dialog_actionsheet_item, android.R.id.text1, items)
        // The listener is read at tap time, so it may be set after construction; with none set,
        // the dialog still dismisses.
        list.setOnItemClickListener { parent, view, position, id ->
            mListener?.onItemClick(parent, view, position, id)
            dismiss()
        }
        with(view.findViewById<View>(R.id.btn_cancel) as TextView) {
            text = cancel
            setOnClickListener {
                // Example: with three items, positions 0 to 2 mean items and -1 means cancel.
                mListener?.onItemClick(null, it, -1, 0)
                dismiss()
            }
        }
        setView(view)
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        this.mListener = listener
    }

    /**
     * This replaces any listener set earlier, since only one is stored.
     */
    fun showWithAction(action: (which: Int) -> Unit) {
        setOnItemClickListener(AdapterView.OnItemClickListener { _, _, which, _ -> action(which) })
        show()
    }
}

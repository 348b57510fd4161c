/*
 * Checks CustomDialog and the DialogUtil helpers. A CustomDialog wraps its content in vRoot and
 * starts the enter animation on show. On dismiss it keeps showing while the exit animation runs,
 * so the tests advance the looper 300 ms before checking. The helpers place a bottom sheet across
 * the bottom of the screen and a dropdown just below its anchor, and they build loading dialogs
 * around a rotating image. The action sheet reports the index of the clicked row, or -1 for its
 * cancel button.
 */
package ezy.ui.dialog

import android.graphics.Rect
import android.view.*
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.AlphaAnimation
import android.widget.*
import ezy.*
import org.junit.Test

class DialogTest : EzyTest() {
    @Test
    fun customDialogGoesAfterItsExitAnimation() {
        val enter = AlphaAnimation(0f, 1f)
        val d = CustomDialog(activity).setView(R.layout.naive_dialog_actionsheet_item)
            .setAnimation(enter, AlphaAnimation(1f, 0f))
        d.show()
        // The enter animation starts with no duration, so an equal DURATION shows the dialog set
        // it when showing.
        assertTrue(d.vRoot.getChildAt(0) is TextView && d.vRoot.animation === enter && enter.duration == CustomDialog.DURATION)
        d.dismiss()
        // dismiss does not close the dialog at once; it stays up while the exit animation runs.
        assertTrue(d.isShowing)
        idle(300)
        assertFalse(d.isShowing)
    }

    @Test
    fun bottomSheetAndDropdownPlaceTheirWindows() {
        val bottom = DialogUtil.showBottomSheet(activity, R.layout.naive_dialog_actionsheet_item).window!!.attributes
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL or Gravity.FILL_HORIZONTAL to MATCH_PARENT, bottom.gravity to bottom.width)
        val anchor = View(activity)
        activity.setContentView(anchor, FrameLayout.LayoutParams(50, 20).apply { leftMargin = 30; topMargin = 40 })
        idle()
        val custom = View(activity)
        val drop = DialogUtil.showDropdown(activity, custom, anchor)
        val at = IntArray(2).also { anchor.getLocationOnScreen(it) }
        val frame = Rect().also { anchor.getWindowVisibleDisplayFrame(it) }
        val lp = drop.window!!.attributes
        // The window's x is the anchor's screen x. Its y is the anchor's screen y measured from
        // the top of the visible frame, plus the anchor's 20 px height. Its height is the rest of
        // the frame below that y.
        assertEquals(listOf(Gravity.LEFT or Gravity.TOP, at[0], at[1] - frame.top + 20, frame.height() - lp.y),
            listOf(lp.gravity, lp.x, lp.y, lp.height))
        assertSame(custom, drop.vRoot.getChildAt(0))
    }

    @Test
    fun actionSheetReportsTheItemOrMinusOneForCancel() {
        val got = mutableListOf<Int>()
        val sheet = ActionSheetDialog(activity, arrayOf("a", "b")).apply { showWithAction { got += it } }
        val list = sheet.findViewById<ListView>(android.R.id.list)
        // The row view for index 1 comes from the adapter, so it can be passed to performItemClick
        // the way a ListView tap would pass it.
        val row = list.adapter.getView(1, null, list) as TextView
        list.performItemClick(row, 1, 1)
        val cancel = sheet.findViewById<TextView>(R.id.btn_cancel)
        cancel.performClick()
        assertEquals(listOf("b", "取消"), listOf(row.text, cancel.text))
        // Row 1 reports 1 and cancel reports -1, in click order.
        assertEquals(listOf(1, -1), got)
        idle(300)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun loadingDialogsShowARotatingImage() {
        val dialogs = listOf(DialogUtil.showLoading(activity, "wait"), DialogUtil.showSpinning(activity)).map { it as CustomDialog }
        // The first child of each content group is the image; in the showLoading dialog the second
        // child is the message.
        val boxes = dialogs.map { it.vRoot.getChildAt(0) as ViewGroup }
        assertEquals("wait", (boxes[0].getChildAt(1) as TextView).text)
        assertTrue(dialogs.all { it.isShowing } && boxes.all { (it.getChildAt(0) as ImageView).run { drawable != null && animation != null } })
    }
}

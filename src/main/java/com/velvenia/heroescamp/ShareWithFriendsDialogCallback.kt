/*
 * Shows a CommonShareDialog with the response's share info on the activity Env reports as
 * foreground, which must be an AppCompatActivity. The dialog's trailing lambda does nothing.
 */
package com.velvenia.heroescamp

import androidx.appcompat.app.AppCompatActivity
import me.dradalin.framework.Env
import me.dradalin.framework.data.NewShareInfo
import me.dradalin.framework.data.ResponseData
import me.dradalin.framework.ui.dialog.CommonShareDialog

object ShareWithFriendsDialogCallback :
    (ResponseData<NewShareInfo>) -> Unit {
    override fun invoke(response: ResponseData<NewShareInfo>) {
        (Env.foregroundActivity as AppCompatActivity).let { activity ->
            CommonShareDialog(activity, shareInfo = response.data) {

            }.show()
        }
    }
}

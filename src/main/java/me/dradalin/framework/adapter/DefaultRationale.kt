/*
 * Shows a dialog that lists the requested runtime permissions by readable name and lets the user
 * continue or cancel the pending request through the RequestExecutor.
 */
package me.dradalin.framework.adapter

import android.content.Context
import android.text.TextUtils
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.runtime.Permission
import ezy.handy.extension.dialog

class DefaultRationale : Rationale<List<String>> {

    override fun showRationale(context: Context, permissions: List<String>, executor: RequestExecutor) {

        val permissionNames = Permission.transformText(context, permissions)
        val message = "需要允许以下权限以便程序继续执行：\n\n${TextUtils.join("\n", permissionNames)}"

        // Each button hands the user's choice back to the permission library: execute resumes the
        // request, and cancel abandons it.
        context.dialog(message, "提示")
            .setPositiveButton("继续") { _, _ -> executor.execute() }
            .setNegativeButton("取消") { _, _ -> executor.cancel() }
            .show()
    }

}

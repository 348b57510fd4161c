/*
 * Fetches share info for a share type and role id from the server and passes the reply to the
 * ShareWithFriendsDialogCallback object, with the given activity handed to asResult.
 */
package com.velvenia.heroescamp

import androidx.appcompat.app.AppCompatActivity
import com.velvenia.heroescamp.api.AppService
import me.dradalin.framework.extenstion.asResult
import me.dradalin.framework.network.API

class ShareWithFriendsTask(
    private val activity: AppCompatActivity,
    private val type: String,
    private val roleId: String
) {
    fun run() {
        API.get<AppService>().share(type, roleId)
            .asResult(activity = activity, onSuccess = ShareWithFriendsDialogCallback)
    }
}

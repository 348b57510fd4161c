/*
 * Reads a "routePath" extra from the launching intent. It opens AppActivity when the extra is
 * missing, empty or "main", and otherwise passes the path to RouteUtil.
 */
package com.velvenia.heroescamp

import android.content.Intent
import com.velvenia.heroescamp.databinding.ActivityPushRouteBinding
import me.dradalin.framework.ui.databinding.BindingActivity
import me.dradalin.framework.util.RouteUtil

class PushRouteActivity : BindingActivity<ActivityPushRouteBinding>(R.layout.activity_push_route) {
    override fun onSetupUI() {
        intent?.let {
            it.getStringExtra("routePath")?.let { routePath ->
                if (routePath.isNotEmpty()) {
                    if (routePath == "main") {
                        routeMain()
                    } else
                        RouteUtil.route(this, routePath)
                } else {
                    routeMain()
                }
            } ?: run {
                routeMain()
            }
        }
        // This runs whether or not anything was launched, including when intent is null.
        finish()
    }

    private fun routeMain() {
        startActivity(Intent(this, AppActivity::class.java))
    }
}

// Generated route table of module "app". Do not edit.
package ezy.arch.router.generated

import com.velvenia.heroescamp.AppActivity
import com.velvenia.heroescamp.PushRouteActivity
import com.velvenia.heroescamp.WebActivity
import com.velvenia.heroescamp.XbConsultActivity
import com.velvenia.heroescamp.login.LoginActivity
import com.velvenia.heroescamp.login.LoginByPhoneActivity
import ezy.arch.router.Router
import ezy.arch.router.loader.Loader

class RouteLoader_app : Loader {
    override fun load() {
        Router.addRoute("login", LoginActivity::class.java, null)
        Router.addRoute("login/phone", LoginByPhoneActivity::class.java, null)
        Router.addRoute("web", WebActivity::class.java, null)
        Router.addRoute("online/custom", XbConsultActivity::class.java, arrayOf("login"))
        Router.addRoute("main", AppActivity::class.java, arrayOf("login"))
        Router.addRoute("pushRoute", PushRouteActivity::class.java, null)
    }
}

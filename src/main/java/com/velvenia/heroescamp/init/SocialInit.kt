/*
 * Enables Weixin with its app ID and turns on payments in the social platform configuration.
 */
package com.velvenia.heroescamp.init

import android.app.Application
import ezy.arch.initiator.Initializer
import ezy.sdk3rd.social.PlatformConfig

class SocialInit : Initializer {

    override fun init(app: Application) {
        PlatformConfig.useWeixin("YOUR_WEIXIN_APP_ID")
        PlatformConfig.usePayments()
    }
}

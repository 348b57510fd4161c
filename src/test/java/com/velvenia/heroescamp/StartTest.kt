/*
 * Checks that a launcher start with no signed-in user routes from the splash screen to
 * LoginActivity.
 */
package com.velvenia.heroescamp

import com.velvenia.heroescamp.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun launcherWithoutTokenOpensLogin() {
        launchApp()
        assertEquals(LoginActivity::class.java.name, nextActivity().component?.className)
    }
}

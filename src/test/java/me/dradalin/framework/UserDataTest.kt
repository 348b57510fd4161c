/*
 * Signs in, then checks that UserData holds exactly the fields of the test account from GameServer
 * and that Session.uid matches its uid. Logout then leaves both uids empty.
 */
package me.dradalin.framework

import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.TEST_PASSWORD
import com.velvenia.heroescamp.TEST_PHONE
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.signIn
import devserver.GameServer
import me.dradalin.framework.data.UserInfo
import me.dradalin.framework.network.Session
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserDataTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun signedInUserIsLoadedAndClearedOnLogout() {
        signIn()
        // The record returned for the test phone and password is used as the expected user.
        val user = GameServer.addUser(TEST_PHONE, TEST_PASSWORD)
        assertEquals(UserInfo(user.uid, user.nickname, user.avatar, user.phone, user.isBindAAA, user.inviteCode), UserData.value)
        assertEquals(user.uid, Session.uid.value)

        Session.logout()
        // The user data clears after logout without blocking, so the check waits until the uid is
        // empty before reading the session uid.
        idleUntil { UserData.value.uid.isEmpty() }
        assertEquals("", Session.uid.value)
    }
}

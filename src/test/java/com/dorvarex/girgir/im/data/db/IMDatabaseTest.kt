/*
 * Checks the Room message and session queries against an in-memory database that is built fresh
 * for each test and closed after it. Each test writes rows through a DAO and reads them back, so
 * the expected lists fix the ordering, filtering and summing that those queries do.
 */
package com.dorvarex.girgir.im.data.db

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.data.entity.User
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IMDatabaseTest {
    private lateinit var db: IMDatabase

    @Before
    fun setUp() {
        // allowMainThreadQueries lets the tests call DAO methods directly on the test thread,
        // which Room otherwise rejects.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), IMDatabase::class.java)
            .allowMainThreadQueries().build()
    }

    @After
    fun tearDown() = db.close()

    /**
     * Only sender, time and text are set, and the test still expects msgType to come back as TEXT.
     */
    private fun text(session: Long, from: Long, time: Long, content: String) = Msg(session).apply {
        senderUid = from
        insertTime = time
        textInfo = TextInfo(content)
    }

    @Test
    fun messagesOfASessionComeBackNewestFirstWithTheirText() {
        val dao = db.msgDao()
        // The rows go in out of time order, and one belongs to session 8, so the read must sort by
        // insertTime (300, 200, 100) and leave session 8 out.
        dao.insert(text(7, 7, 100, "first"))
        dao.insert(text(7, 1, 300, "third"))
        dao.insert(text(7, 7, 200, "second"))
        dao.insert(text(8, 8, 400, "other session"))

        val msgs = dao.getSessionMsgs(7)
        assertEquals(listOf("third", "second", "first"), msgs.map { it.textInfo?.content })
        assertEquals(MsgType.TEXT, msgs[0].msgType)
        // Two of session 7's three messages have the peer, 7, as sender, so the one from uid 1 is
        // not counted.
        assertEquals(2, dao.getSessionRecieveMsgCount(7))
        assertEquals(listOf("second"), dao.getTextRecordMsgs(7).filter { it.insertTime == 200L }.map { it.textInfo?.content })
    }

    @Test
    fun sessionListIsPinnedFirstThenNewestAndUnreadIsSummed() = runBlocking {
        val sessions = db.sessionDao()
        db.userDao().insert(User(uid = 2, nickname = "two"))
        // Session 3 is pinned but not the newest. The full list is expected in updateTime order
        // alone (2 at 300, 3 at 200, 1 at 100), while the intimate list puts 3 first.
        sessions.insert(
            Session(1, unReadNum = 2, updateTime = 100, intimateValue = 5),
            Session(2, unReadNum = 0, updateTime = 300, intimateValue = 5),
            Session(3, unReadNum = 3, updateTime = 200, intimateValue = 5, isTop = 1)
        )
        assertEquals(listOf(2L, 3L, 1L), sessions.fetchSessionWithUsers().map { it.session.sessionUid })
        assertEquals(listOf(3L, 2L, 1L), sessions.getIntimateSessionList(0).map { it.session.sessionUid })
        assertEquals("two", sessions.fetchSessionWithUsers()[0].user?.nickname)
        // The unread counts add up as 2 + 0 + 3. first() suspends to take the Flow's current
        // value, so it runs inside runBlocking.
        assertEquals(5, sessions.getSessionUnreadCountData().first())
    }
}

/*
 * Calls sendFeedbackHubRecord on a fresh RogApi with a record and a real RLog file. With the
 * server up, the call must return true. The server must then hold exactly one record with the
 * given description and, under the same id, an upload equal to the file's bytes. With the server
 * down, the call must return false.
 */
package com.teltario.rog.librogapi

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackRecordBody
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.standin.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The feedback record and the zipped RLog file reach the stand-in, which checks the upload. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class FeedbackUploadTest {
    @After
    fun clear() { System.clearProperty("rog.server") }

    /**
     * Initialises RLog, writes one line and sleeps 200 ms before asking for the file. The !! fails
     * the test if no file exists.
     */
    private fun logFile() = RLog.run {
        init(ApplicationProvider.getApplicationContext())
        i("feedback test log line")
        Thread.sleep(200)
        getLogFile()!!
    }

    @Test
    fun recordAndLogReachTheServer() {
        val server = StandIn.start()
        val log = logFile()
        assertTrue(runBlocking { StandIn.rogApi().sendFeedbackHubRecord(FeedbackRecordBody(description = "The news list is empty"), log) })
        server.stop()
        // single() fails unless exactly one record arrived. Its key is the id under which the
        // server stores the matching upload.
        val (id, record) = server.records.entries.single().toPair()
        assertEquals("The news list is empty", record["description"])
        // The uploaded bytes must equal the log file byte for byte.
        assertArrayEquals(log.readBytes(), server.uploads[id])
    }

    @Test
    fun serverDownReportsFailure() {
        StandIn.down()
        assertFalse(runBlocking { StandIn.rogApi().sendFeedbackHubRecord(FeedbackRecordBody(), logFile()) })
    }
}

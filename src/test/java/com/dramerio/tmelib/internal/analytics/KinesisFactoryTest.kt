/*
 * Checks the analytics events built and sent through KinesisFactory. One test shows an ad, closes
 * it and pauses the screen, then reads the stream file and checks the name, time, client, app,
 * device and provider of each event. The others call buildEvent directly, checking which blocks it
 * leaves out and how it formats a fixed time.
 */
package com.dramerio.tmelib.internal.analytics

import android.content.Context
import java.io.File
import java.util.Date
import net.zenvevik.tmpuzzle.idle
import net.zenvevik.tmpuzzle.shownAd
import net.zenvevik.tmpuzzle.startMainActivity
import net.zenvevik.tmpuzzle.tapFirstPuzzle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class KinesisFactoryTest {
    @Test
    fun adEventsReachTheStreamWhenTheScreenPauses() {
        // Tasks run inline, so the submission finishes inside pause.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val screen = startMainActivity()
        val activity = screen.get()
        activity.tapFirstPuzzle()
        idle(300)
        // The ad is closed without a click, so the test expects dismissAfterShow instead of
        // dismissAfterClick.
        shownAd().getChildAt(1).performClick()
        idle()
        // pause reaches TmeAppCompatActivity.onPause, which submits the saved events.
        screen.pause()

        val directory = activity.getDir("kinesis", Context.MODE_PRIVATE)
        // Submitting empties the pending file into the stream file, one JSON event per line.
        assertFalse(File(directory, "tme-events.pending").exists())
        val events = File(directory, "tme-events.stream").readLines().map { JSONObject(it) }
        assertEquals(
            listOf("interstitial-loaded", "interstitial-show", "interstitial-dismissAfterShow", "interstitial-loaded"),
            events.map { it.getString("name") }
        )
        // The client id stored in these preferences must match the one in every event.
        val clientId = activity.getSharedPreferences("tme-kinesis", Context.MODE_PRIVATE).getString("client-id", null)!!
        for (event in events) {
            // The expected format is year-month-day, a 24-hour time and a fixed +0000 zone.
            assertTrue(event.getString("time").matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\+0000")))
            assertEquals(clientId, event.getJSONObject("client").getString("client_id"))
            val app = event.getJSONObject("app")
            assertEquals("com.tme.puzzle.game.grimreaperpuzzlegame", app.getString("package"))
            assertEquals("1.0", app.getString("version"))
            assertEquals("tmpuzzle", app.getString("template"))
            val device = event.getJSONObject("device")
            for (key in listOf("locale", "make", "model", "size", "platform")) assertTrue(key, device.has(key))
            assertEquals("placeholder", event.getJSONObject("attributes").getString("provider"))
        }
    }

    @Test
    fun eventWithoutAttributesOrClientLeavesThoseBlocksOut() {
        // In these calls, null attributes and false leave out the attributes and client blocks,
        // while the app block is always present.
        val event = KinesisFactory.buildEvent("plain", null, false)

        assertFalse(event.has("attributes"))
        assertFalse(event.has("client"))
        assertTrue(event.has("app"))
        // An empty map still gives an attributes block, just an empty one.
        assertEquals(0, KinesisFactory.buildEvent("empty", mapOf(), true).getJSONObject("attributes").length())
    }

    @Test
    fun timeIsOnA24HourClockInGmt() {
        // 2026-12-12 13:05:09 GMT
        val afternoon = 1797080709000L
        // Every Date built inside the block reports the fixed time, so buildEvent's timestamp is
        // known.
        val event = Mockito.mockConstruction(Date::class.java) { date, _ ->
            Mockito.`when`(date.time).thenReturn(afternoon)
        }.use { KinesisFactory.buildEvent("afternoon", null) }

        assertEquals("2026-12-12 13:05:09+0000", event.getString("time"))
    }
}

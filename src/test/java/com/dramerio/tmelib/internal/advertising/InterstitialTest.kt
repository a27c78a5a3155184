/*
 * Drives the ad path through MainActivity under Robolectric, moving the clock in exact steps. The
 * tests cover a full show with a click and a close, a provider whose loads fail, and the loading
 * dialog's timing on its own. Checks read three places: log messages, the names in the pending
 * Kinesis event file, and the dialog's listeners, counted by Counted.
 */
package com.dramerio.tmelib.internal.advertising

import android.view.View
import com.dramerio.tmelib.R
import com.dramerio.tmelib.internal.advertising.interstitial.PlaceholderInterstitial
import com.dramerio.tmelib.internal.hyperpush.loading.LoadingDialogFragment
import com.john.waveview.WaveView
import java.io.File
import net.zenvevik.tmpuzzle.idle
import net.zenvevik.tmpuzzle.shownAd
import net.zenvevik.tmpuzzle.startMainActivity
import net.zenvevik.tmpuzzle.tapFirstPuzzle
import net.zenvevik.tmpuzzle.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Each line of the pending file is one event; the regex takes its "name" value, and !! fails
     * the test on a line without one.
     */
    private fun MainActivity.events() =
        File(getDir("kinesis", 0), "tme-events.pending").readLines().map { Regex("\"name\":\"([^\"]*)\"").find(it)!!.groupValues[1] }

    @Test
    fun puzzleTapShowsTheAdBehindTheLoadingDialog() {
        val activity = startMainActivity().get()
        activity.tapFirstPuzzle()
        idle()
        // Found under the tag AdManager shows the dialog with.
        val loading = activity.supportFragmentManager.findFragmentByTag("tme-loading") as LoadingDialogFragment
        assertTrue(loading.dialog.isShowing)
        assertTrue(loading.dialog.findViewById<WaveView>(R.id.wave_view) != null)

        // The ad loaded at once, so the dialog fills fast, dismisses itself and the ad shows.
        idle(100)
        assertFalse(loading.isAdded)
        val ad = shownAd()
        // The dialog is gone but the ad's onShow hasn't come yet; it arrives within the next 200
        // ms.
        assertEquals(listOf<String>(), logs(MainActivity.TAG))
        idle(200)
        assertEquals(listOf("interstitial shown before puzzle_1.png"), logs(MainActivity.TAG))

        // Child 0 is the ad and child 1 its Close button, so this is a click followed by a close.
        ad.getChildAt(0).performClick()
        ad.getChildAt(1).performClick()
        idle()
        assertEquals(
            listOf("interstitial shown before puzzle_1.png", "interstitial dismissed before puzzle_1.png", "interstitial closed, puzzle_1.png goes on"),
            logs(MainActivity.TAG)
        )
        assertTrue(logs("TMEActivity").last().contains("returned to puzzle_1.png"))
        // A close after a click is named dismissAfterClick. The last loaded event shows the
        // provider loading again after the close.
        assertEquals(
            listOf("interstitial-loaded", "interstitial-show", "interstitial-click", "interstitial-dismissAfterClick", "interstitial-loaded"),
            activity.events()
        )
    }

    @Test
    fun failedLoadIsRetriedOnceAndTheGameGoesOnWhenTheDialogFills() {
        val activity = startMainActivity().get()
        val manager = AdManager.getInstance()
        // An empty ad unit id makes the placeholder ad fail to load in these tests.
        val provider = PlaceholderInterstitial("", manager, activity, activity)
        // Set by reflection so that showInterstitial finds this provider and doesn't build its
        // own.
        AdManager::class.java.getDeclaredField("interstitial").apply { isAccessible = true }.set(manager, provider)
        provider.load()
        activity.tapFirstPuzzle()

        idle(1900)
        // Within 1900 ms there are two failures: the first load and one retry.
        assertEquals(listOf("interstitial-failed", "interstitial-failed"), activity.events())
        assertEquals(2, logs("TMEAdManager").count { it.contains(") failed") })
        assertEquals(listOf<String>(), logs(MainActivity.TAG))
        idle(100)
        // The game goes on only once the dialog fills at its 2000 ms maximum.
        assertEquals(listOf("interstitial closed, puzzle_1.png goes on"), logs(MainActivity.TAG))
    }

    private class Counted(maxLoadMillis: Long, autoDismiss: Boolean) {
        val fragment = LoadingDialogFragment.newInstance(maxLoadMillis, autoDismiss)
        var loaded = 0
        var dismissed = 0

        init {
            fragment.setLoadedListener { loaded++ }
            fragment.setDismissListener { dismissed++ }
        }
    }

    @Test
    fun loadingDialogReportsLoadedOnceAtItsMaxLoadTimeAndOneDismissPerClose() {
        // Without auto-dismiss the dialog stays open after it reports loaded.
        val dialog = Counted(1000, false)
        dialog.fragment.show(startMainActivity().get().supportFragmentManager, null)

        idle(900)
        assertEquals(0, dialog.loaded)
        idle(100)
        // Loaded arrives exactly at the 1000 ms maximum and is never repeated, as the next idle
        // shows.
        assertEquals(1, dialog.loaded)
        idle(1000)
        assertEquals(1, dialog.loaded)
        assertTrue(dialog.fragment.dialog.isShowing)

        val dots = listOf(R.id.dot1, R.id.dot2, R.id.dot3).map { dialog.fragment.dialog.findViewById<View>(it) }
        // A cancel counts as one dismiss.
        dialog.fragment.dialog.cancel()
        idle()
        assertEquals(1, dialog.dismissed)
        assertFalse(dialog.fragment.isAdded)

        // The dots end their bounce and stay down.
        idle(1000)
        assertEquals(listOf(0f, 0f, 0f), dots.map { it.translationY })
    }

    @Test
    fun spedUpLoadingDialogFillsFastAndDismissesItself() {
        val dialog = Counted(2000, true)
        dialog.fragment.show(startMainActivity().get().supportFragmentManager, null)
        // Sped up, the dialog fills in under 100 ms despite its 2000 ms maximum, and auto-dismiss
        // then closes it.
        dialog.fragment.speedUp()

        idle(100)
        assertEquals(1, dialog.loaded)
        assertFalse(dialog.fragment.isAdded)
        assertEquals(1, dialog.dismissed)
    }
}

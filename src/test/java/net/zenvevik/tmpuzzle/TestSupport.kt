package net.zenvevik.tmpuzzle

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dramerio.tmelib.internal.advertising.AdManager
import com.tme.puzzle.game.grimreaperpuzzlegame.R
import java.time.Duration
import net.zenvevik.tmpuzzle.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/**
 * Starts MainActivity with a new AdManager, since the manager outlives a test's activity. Then
 * frames run only as the clock moves, else the loading dialog's endless dot animation never lets
 * idle end.
 */
fun startMainActivity(intent: Intent? = null): ActivityController<MainActivity> {
    // Clears the singleton so that no provider or dialog from an earlier test carries over.
    AdManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    // Paused only after setup, so the first layout has already run.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { ShadowChoreographer.setPaused(true) }
}

fun MainActivity.list() = findViewById(R.id.recycler_view) as RecyclerView

fun MainActivity.itemView(position: Int): View = list().findViewHolderForAdapterPosition(position)!!.itemView

/** Taps the first puzzle, under the "Puzzles" header. */
fun MainActivity.tapFirstPuzzle() = itemView(1).findViewById<View>(R.id.iv_image).performClick()

/** The placeholder ad on screen: the ad, then its Close button. */
fun shownAd() = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup

/** Moves the clock a millisecond at a time, so frames come between the posted tasks as they would. */
fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idle()
    // Steps of one millisecond let each posted delay fire on its own time; idle(2000) runs 2000
    // steps.
    repeat(millis.toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)) }
}

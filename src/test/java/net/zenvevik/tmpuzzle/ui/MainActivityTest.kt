package net.zenvevik.tmpuzzle.ui

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.tme.puzzle.game.grimreaperpuzzlegame.R
import net.zenvevik.tmpuzzle.itemView
import net.zenvevik.tmpuzzle.list
import net.zenvevik.tmpuzzle.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun View.text(id: Int) = (findViewById(id) as TextView).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun listsPuzzlesWithTheirCompletionTimesThenPromotedApps() {
        // Stored before the start, since progress is read only in onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PUZZLE_PROGRESS_PREFERENCES, Context.MODE_PRIVATE)
            .edit().putInt("puzzle_2.png", 125).commit()
        val activity = startMainActivity().get()

        // A header, the four puzzles of the assets, a header and the six promoted apps.
        assertEquals(12, activity.list().adapter!!.itemCount)
        assertEquals("Puzzles", activity.itemView(0).text(R.id.header_title))
        assertEquals(false, activity.itemView(1).shown(R.id.container_puzzle_complete))
        assertEquals(true, activity.itemView(2).shown(R.id.container_puzzle_complete))
        // 125 s is shown as minutes and seconds.
        assertEquals("02:05", activity.itemView(2).text(R.id.tv_puzzle_complete_time))
        assertEquals("More puzzle games", activity.itemView(5).text(R.id.header_title))
        // Brings the first promo on screen so that its holder exists.
        activity.list().scrollBy(0, 300)
        assertEquals(true, activity.itemView(6).shown(R.id.iv_play_store))

        activity.itemView(6).findViewById<View>(R.id.iv_image).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.tme.puzzle.game.ghostpuzzlegame", store.dataString)
    }

    @Test
    fun scrollExtraPutsTheCrossPromoHeaderAtTheTop() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_SCROLL_TO_CROSS_PROMOS, true)
        val list = startMainActivity(intent).get().list()

        val top = list.getChildAt(0)
        assertEquals(5, list.getChildAdapterPosition(top))
        // The extra puts the header exactly at the top edge, not merely into view.
        assertEquals(0, top.top)
    }

    /** Records the header that the decoration binds and where it draws it. */
    private class Drawn(val adapter: ImageAssetsAdapter) : HeaderItemDecoration.StickyHeaderInterface by adapter {
        var header = -1
        var offset: Float? = null

        override fun bindHeaderData(header: View?, headerPosition: Int) {
            this.header = headerPosition
            adapter.bindHeaderData(header, headerPosition)
        }

        /** Keeps the first translation, the header's own; its views make more as they draw. */
        fun drawOver(list: RecyclerView) {
            offset = null
            HeaderItemDecoration(this).onDrawOver(object : Canvas() {
                override fun translate(dx: Float, dy: Float) {
                    if (offset == null) offset = dy
                }
            }, list, RecyclerView.State())
        }
    }

    @Test
    fun decorationDrawsTheTopSectionsHeaderPushedUpByTheNext() {
        val list = startMainActivity().get().list()
        val drawn = Drawn(list.adapter as ImageAssetsAdapter)

        // Scrolled into the puzzles, far from the next header: their header, at the top edge.
        list.scrollBy(0, 100)
        drawn.drawOver(list)
        assertEquals(0, drawn.header)
        assertEquals(0f, drawn.offset)

        // The cross-promo header lies across the sticky header's bottom edge: it pushes it up.
        val next = list.findViewHolderForAdapterPosition(5)!!.itemView
        // Puts the next header's top 10 px below the list's top, inside the sticky header.
        list.scrollBy(0, next.top - 10)
        drawn.drawOver(list)
        assertEquals(0, drawn.header)
        // The offset is next.top minus the header height, 10 - height, so the header ends where
        // the next one begins.
        assertEquals((10 - next.height).toFloat(), drawn.offset)

        // Past it, the cross-promo header is the one drawn.
        list.scrollBy(0, 100)
        drawn.drawOver(list)
        // The top child is now in the cross-promo section, whose header position is 5.
        assertEquals(5, drawn.header)
    }
}

/*
 * Starts the launcher activity found through the package manager, with one completion time stored
 * in the preferences first. It reads the adapter's private items list by reflection. Each position
 * is bound into a new view holder and printed by the item's type: header title, promoted package,
 * or puzzle with its time.
 */
package net.zenvevik.tmpuzzle

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.tme.puzzle.game.grimreaperpuzzlegame.R
import net.zenvevik.tmpuzzle.model.HeaderItem
import net.zenvevik.tmpuzzle.model.PromotedTheme
import net.zenvevik.tmpuzzle.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as Android does, the launcher activity of the manifest through the Application
 * class, and prints its puzzle list: `mvn -q test -Dtest=Launch`. One puzzle is stored as finished in
 * 125 s first, as the puzzle screen does.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        application.getSharedPreferences(MainActivity.PUZZLE_PROGRESS_PREFERENCES, Context.MODE_PRIVATE)
            .edit().putInt("puzzle_2.png", 125).commit()
        // !! fails the run if the manifest declares no launcher activity.
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup drives the activity through to resumed and visible, so the list and its adapter
        // exist.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        val list = activity.findViewById(R.id.recycler_view) as RecyclerView
        val adapter = list.adapter!!
        // Depends on the adapter holding its items in a field named items.
        val items = adapter.javaClass.getDeclaredField("items").apply { isAccessible = true }.get(adapter) as List<*>
        println("${activity.title}")
        for (position in items.indices) {
            // A new holder per position binds items that are off screen too, which the on-screen
            // children wouldn't cover.
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            val view = holder.itemView
            when (val item = items[position]) {
                is HeaderItem -> println("== ${(view.findViewById(R.id.header_title) as TextView).text} ==")
                is PromotedTheme -> println("  promoted app ${item.packageName}")
                else -> {
                    // Any other item is a puzzle file name. Its time prints only when the
                    // completion container is visible, e.g. puzzle_2.png "completed in 02:05".
                    val time = view.findViewById(R.id.tv_puzzle_complete_time) as TextView
                    val done = view.findViewById<View>(R.id.container_puzzle_complete).visibility == View.VISIBLE
                    println("  puzzle $item" + if (done) "  completed in ${time.text}" else "")
                }
            }
        }
    }
}

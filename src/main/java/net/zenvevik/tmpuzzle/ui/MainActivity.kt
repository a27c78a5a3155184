/*
 * Builds the puzzle list screen. A two-column grid gets an adapter fed with the stored completion
 * times, the promoted games from an asset file and a scroll flag from the intent. That adapter
 * also drives the sticky-header decoration. Taps come back through IImageAssetsAdapterCallback: a
 * puzzle first shows an interstitial, and a promoted game opens its store page.
 */
package net.zenvevik.tmpuzzle.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import com.dramerio.tmelib.TmeAppCompatActivity
import com.dramerio.tmelib.TmeInterstitialCallback
import com.tme.puzzle.game.grimreaperpuzzlegame.R
import net.zenvevik.tmpuzzle.model.PromotedTheme
import org.json.JSONArray

/**
 * The puzzle list: the puzzles of the assets with their completion times, then the promoted games.
 */
class MainActivity : TmeAppCompatActivity(), IImageAssetsAdapterCallback {
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        recyclerView = findViewById(R.id.recycler_view) as RecyclerView
        val layoutManager = GridLayoutManager(this, SPAN_COUNT)
        recyclerView.layoutManager = layoutManager
        // The activity goes in twice; because it implements IImageAssetsAdapterCallback, the
        // adapter's taps and scroll requests come back to the methods below. The flag is false
        // when the extra is absent.
        val adapter = ImageAssetsAdapter(
            this, readPuzzleProgress(), readPromotedThemes(), this,
            intent.getBooleanExtra(EXTRA_SCROLL_TO_CROSS_PROMOS, false)
        )
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Headers fill the whole row, while puzzles and promoted games take one of the two
            // columns each.
            override fun getSpanSize(position: Int) = if (adapter.isHeader(position)) SPAN_COUNT else 1
        }
        recyclerView.adapter = adapter
        // The same adapter serves as the sticky-header source, so the decoration's positions agree
        // with the list.
        recyclerView.addItemDecoration(HeaderItemDecoration(adapter))
    }

    /**
     * Seconds a finished puzzle took, by its file name.
     */
    private fun readPuzzleProgress(): Map<String, Int> {
        val preferences = getSharedPreferences(PUZZLE_PROGRESS_PREFERENCES, Context.MODE_PRIVATE)
        // The preferences may hold values of any type; only Int values count as times. For
        // example, puzzle_2.png stored as 125 shows as 02:05 in the list.
        return preferences.all.filterValues { it is Int }.mapValues { it.value as Int }
    }

    private fun readPromotedThemes(): Array<PromotedTheme> {
        // Reads the whole asset file; use closes the reader even if reading throws. A malformed
        // file throws JSONException out of onCreate.
        val themes = JSONArray(assets.open(PROMOTED_THEMES_FILE).bufferedReader().use { it.readText() })
        return Array(themes.length()) {
            val theme = themes.getJSONObject(it)
            // A missing imageUrl throws, while a missing packageName gives null.
            PromotedTheme(theme.getString("imageUrl"), theme.optString("packageName", null))
        }
    }

    override fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    override fun onPromoClicked(packageName: String) {
        // The market scheme opens the store page of that package.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    override fun onPuzzleClicked(puzzle: String) {
        // The puzzle's file name is the ad's action. The callback only logs which stage of the ad
        // was reached.
        showInterstitial(puzzle, object : TmeInterstitialCallback {
            override fun onShow() {
                Log.d(TAG, "interstitial shown before $puzzle")
            }

            override fun onDismissed() {
                Log.d(TAG, "interstitial dismissed before $puzzle")
            }

            override fun onClosed() {
                Log.d(TAG, "interstitial closed, $puzzle goes on")
            }
        })
    }

    companion object {
        const val TAG = "MainActivity"
        const val EXTRA_SCROLL_TO_CROSS_PROMOS = "should_scroll_to_cross_promos"
        const val PUZZLE_PROGRESS_PREFERENCES = "puzzle_progress"
        const val PROMOTED_THEMES_FILE = "promoted_themes.json"
        private const val SPAN_COUNT = 2
    }
}

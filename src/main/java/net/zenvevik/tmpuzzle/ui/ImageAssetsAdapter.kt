/*
 * Builds one flat list for a RecyclerView: a header, the puzzle images found in the assets, a
 * second header, then the promoted themes. It binds each entry to a grid cell or a header row. The
 * runtime class of each entry (String, PromotedTheme or HeaderItem) picks its view type, its
 * ViewHolder and how it is bound. The same list serves the sticky-header interface, which searches
 * backward for the nearest header. Puzzle cells show a completion time taken from the progress
 * map, promo cells show a tinted ribbon and a store icon, and taps go to the callback.
 */
package net.zenvevik.tmpuzzle.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.tme.puzzle.game.grimreaperpuzzlegame.R
import java.text.DecimalFormat
import net.zenvevik.tmpuzzle.model.HeaderItem
import net.zenvevik.tmpuzzle.model.PromotedTheme

class ImageAssetsAdapter(
    private val context: Context,
    private val puzzleProgress: Map<String, Int>?,
    promotedThemes: Array<PromotedTheme>,
    var callback: IImageAssetsAdapterCallback,
    private var shouldScrollToCrossPromos: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    HeaderItemDecoration.StickyHeaderInterface {
    private var items: ArrayList<Any> = ArrayList()
    /**
     * Pads each number to at least two digits, so 5 becomes "05" while 100 stays "100".
     */
    private val decimalFormat: DecimalFormat = DecimalFormat("00")
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == HEADER_ITEM) {
            val headerView =
                LayoutInflater.from(context).inflate(R.layout.header_item, parent, false)
            HeaderViewHolder(headerView)
        } else {
            val gridItemView: View =
                LayoutInflater.from(context).inflate(R.layout.puzzle_grid_item, parent, false)
            PuzzleImageViewHolder(
                gridItemView
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == PUZZLE_ITEM || getItemViewType(position) == PROMOTED_THEME_ITEM) {
            (holder as PuzzleImageViewHolder).bind(items[position])
        } else if (getItemViewType(position) == HEADER_ITEM) {
            (holder as HeaderViewHolder).bind(items[position] as HeaderItem)
        }
    }

    /**
     * Any entry that is none of the three known classes gets UNDEFINED_ITEM. onCreateViewHolder
     * then inflates a grid cell for it, and onBindViewHolder leaves that cell unbound.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is String) {
            PUZZLE_ITEM
        } else if (items[position] is PromotedTheme) {
            PROMOTED_THEME_ITEM
        } else if (items[position] is HeaderItem) {
            HEADER_ITEM
        } else {
            UNDEFINED_ITEM
        }
    }

    /**
     * Walks back from itemPosition to the closest header at or before it, and returns 0 if none is
     * found. With the list [H, a, b, H2, p], position 4 gives 3 and position 2 gives 0.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var headerPosition = 0
        var currentPosition = itemPosition
        do {
            if (isHeader(currentPosition)) {
                headerPosition = currentPosition
                break
            }
            currentPosition -= 1
        } while (currentPosition >= 0)
        return headerPosition
    }

    /**
     * header must not be null, or the !! throws. Color.parseColor throws IllegalArgumentException
     * if the header's colour string cannot be parsed.
     */
    override fun bindHeaderData(header: View?, headerPosition: Int) {
        val headerItem: HeaderItem = items[headerPosition] as HeaderItem
        val headerContainer = header!!.findViewById<LinearLayout>(R.id.container_layout)
        val headerTitleTextView = header.findViewById<TextView>(R.id.header_title)
        headerContainer.setBackgroundColor(Color.parseColor(headerItem.color))
        headerTitleTextView.text = headerItem.title
    }

    override fun isHeader(itemPosition: Int): Boolean {
        return items[itemPosition] is HeaderItem
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.header_item
    }

    inner class PuzzleImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivImage: ImageView
        private val ivOverlay: ImageView
        private val adRibbon: AppCompatImageView
        private val playStoreImage: ImageView
        private val tvPuzzleCompletedTime: TextView
        private val containerPuzzleCompleted: FrameLayout
        private var currentItem: Any? = null
        /**
         * The view type comes from the item's first matching position in the list, found by
         * equals. Callers pass items[position], so the item is always present.
         */
        fun bind(itemToBind: Any) {
            currentItem = itemToBind
            val viewType = getItemViewType(items.indexOf(itemToBind))
            if (viewType == HEADER_ITEM) {
                return
            }
            val imageSource: Any? = if (viewType == PUZZLE_ITEM) {
                // Asset names from the "img" folder are relative, so the path to that folder is
                // put in front of them for Glide.
                Uri.parse("file:///android_asset/img/" + itemToBind as String)
            } else if (viewType == PROMOTED_THEME_ITEM) {
                (itemToBind as PromotedTheme).imageUrl
            } else {
                return
            }
            Glide.with(context).load(imageSource).into(ivImage)
            if (viewType == PUZZLE_ITEM) {
                // When the progress map is null, the overlay and completion container are left as
                // the layout or the last binding set them.
                if (puzzleProgress != null) {
                    if (puzzleProgress.containsKey(itemToBind as String)) {
                        containerPuzzleCompleted.visibility = View.VISIBLE
                        ivOverlay.visibility = View.VISIBLE

                        // Stored seconds are shown as minutes:seconds. For example, 125 becomes
                        // "02" + ':' + "05" = "02:05", and 6000 becomes "100:00".
                        val completionTime: String = StringBuilder()
                            .append(decimalFormat.format(puzzleProgress[itemToBind]!! / 60))
                            .append(':')
                            .append(decimalFormat.format(puzzleProgress[itemToBind]!! % 60))
                            .toString()

                        tvPuzzleCompletedTime.text = completionTime
                    } else {
                        ivOverlay.visibility = View.GONE
                        containerPuzzleCompleted.visibility = View.GONE
                    }
                }
            } else {
                // SRC_ATOP tints only the opaque pixels of the ribbon drawable, so its shape and
                // transparency are kept.
                adRibbon.visibility = View.VISIBLE
                adRibbon.drawable.setColorFilter(
                    ContextCompat.getColor(context, R.color.beige),
                    PorterDuff.Mode.SRC_ATOP
                )
                playStoreImage.visibility = View.VISIBLE
            }
            setItemClickListener()
        }

        /**
         * The listeners read currentItem when the tap happens, so a recycled holder reports
         * whatever item it was last bound to.
         */
        private fun setItemClickListener() {
            val isPuzzle = currentItem is String
            if (isPuzzle) {
                ivImage.setOnClickListener { currentItem?.let { callback.onPuzzleClicked(it as String) } }
            } else {
                // A promoted theme with a null packageName throws when it is tapped.
                ivImage.setOnClickListener { callback.onPromoClicked((currentItem as PromotedTheme).packageName!!) }
            }
        }

        /**
         * The child views are looked up once per holder and reused on every bind.
         */
        init {
            ivImage = view.findViewById(R.id.iv_image)
            ivOverlay = view.findViewById(R.id.iv_overlay)
            adRibbon = view.findViewById(R.id.ad_ribbon)
            playStoreImage = view.findViewById(R.id.iv_play_store)
            tvPuzzleCompletedTime = view.findViewById(R.id.tv_puzzle_complete_time)
            containerPuzzleCompleted = view.findViewById(R.id.container_puzzle_complete)
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val headerContainer: LinearLayout
        private val headerTitleTextView: TextView

        fun bind(headerItem: HeaderItem) {
            headerContainer.setBackgroundColor(Color.parseColor(headerItem.color))
            headerTitleTextView.text = headerItem.title
        }

        init {
            headerContainer = view.findViewById(R.id.container_layout)
            headerTitleTextView = view.findViewById(R.id.header_title)
        }
    }

    /**
     * These are the values that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    companion object {
        const val PUZZLE_ITEM = 0
        const val PROMOTED_THEME_ITEM = 1
        const val HEADER_ITEM = 2
        const val UNDEFINED_ITEM = -1
    }

    /**
     * This block runs after the items and decimalFormat initializers, because Kotlin runs
     * initializers in declaration order. Moving it above them would add to a list that does not
     * exist yet.
     */
    init {
        // Puzzle images from the assets come first, then the promoted themes, each under its own header
        val headerColors = context.resources.getStringArray(R.array.header_colors)
        // The header_colors array needs at least two entries, one for each header.
        items.add(HeaderItem(context.getString(R.string.puzzle_header), headerColors[0]))
        val assetList: Array<String> = context.assets.list("img")
        items.addAll(assetList)
        items.add(HeaderItem(context.getString(R.string.cross_promo_apps_header), headerColors[1]))
        items.addAll(promotedThemes)
        if (shouldScrollToCrossPromos) {
            // The last item is the final promoted theme. If promotedThemes is empty, it is the
            // promo header itself, so the search always lands on the second header. This call
            // happens during construction, before any view is bound.
            callback.scrollToPosition(getHeaderPositionForItem(items.size - 1))
        }
    }
}

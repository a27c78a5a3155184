/*
 * On every frame, onDrawOver takes the first visible child, asks the StickyHeaderInterface which
 * header owns it, and draws a cached header view bound to that position. The header view isn't a
 * child of the list, so it is measured and laid out by hand before drawing. Its vertical offset
 * comes from whichever child lies across the header's bottom edge.
 */
package net.zenvevik.tmpuzzle.ui

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Draws the header of the topmost item's section over the list's top edge; the next header pushes
 * it up as that one reaches it.
 */
class HeaderItemDecoration(private val listener: StickyHeaderInterface) : RecyclerView.ItemDecoration() {
    private var header: View? = null
    private var headerLayout = 0

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // An empty list draws nothing.
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        // A child without an adapter position can't be mapped to a section, so this frame is
        // skipped.
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return
        }
        val headerPosition = listener.getHeaderPositionForItem(topChildPosition)
        val currentHeader = getHeaderView(headerPosition, parent)
        listener.bindHeaderData(currentHeader, headerPosition)
        fixLayoutSize(parent, currentHeader)
        // Pushed up only by a header lying across the current header's bottom edge.
        val childInContact = getChildInContact(parent, currentHeader.bottom)
        // Example: header 60 px tall, next header's top at 40 gives an offset of 40 − 60 = −20, so
        // the sticky header is drawn 20 px above the list's top edge; any other child in contact
        // gives 0.
        val offset = if (childInContact != null &&
            listener.isHeader(parent.getChildAdapterPosition(childInContact))
        ) childInContact.top - currentHeader.height else 0
        // save and restore keep the translation from reaching anything drawn after the header.
        c.save()
        c.translate(0f, offset.toFloat())
        currentHeader.draw(c)
        c.restore()
    }

    private fun getHeaderView(headerPosition: Int, parent: RecyclerView): View {
        val layout = listener.getHeaderLayout(headerPosition)
        // The view is inflated again only when the layout id changes; otherwise the same view is
        // rebound each frame. Inflating against the parent without attaching gives it the
        // layoutParams that fixLayoutSize reads.
        if (header == null || layout != headerLayout) {
            header = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            headerLayout = layout
        }
        return header!!
    }

    private fun getChildInContact(parent: RecyclerView, contactPoint: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The top edge is inclusive and the bottom edge exclusive, so a child ending exactly
            // at the contact point doesn't count.
            if (child.bottom > contactPoint && child.top <= contactPoint) {
                return child
            }
        }
        return null
    }

    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        // Width is exactly the list's width. Height is unspecified, so the header takes the height
        // its layoutParams ask for, after getChildMeasureSpec subtracts the padding.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        view.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)
        )
        // Laid out at 0,0, so the header's bottom equals its measured height, which is the contact
        // point used above.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    /**
     * Implemented by the list's adapter, so header positions match the list's own positions.
     */
    interface StickyHeaderInterface {
        fun getHeaderPositionForItem(itemPosition: Int): Int

        fun getHeaderLayout(headerPosition: Int): Int

        fun bindHeaderData(header: View?, headerPosition: Int)

        fun isHeader(itemPosition: Int): Boolean
    }
}

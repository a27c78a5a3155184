package net.zenvevik.tmpuzzle.model

/**
 * A section header of the puzzle list; color is a string that Color.parseColor reads.
 */
data class HeaderItem(val title: String, val color: String)

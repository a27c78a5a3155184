/*
 * Lets the list adapter send taps and scroll requests back to its activity.
 */
package net.zenvevik.tmpuzzle.ui

interface IImageAssetsAdapterCallback {
    fun onPuzzleClicked(puzzle: String)

    fun onPromoClicked(packageName: String)

    fun scrollToPosition(position: Int)
}

package net.zenvevik.tmpuzzle.model

/**
 * Another game promoted in the list: its image and the package its store page opens.
 */
data class PromotedTheme(val imageUrl: String, val packageName: String?)

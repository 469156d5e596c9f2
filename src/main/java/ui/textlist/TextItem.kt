/*
 * Base item holding display text, kept open so adapters can use subtypes.
 */
package ui.textlist

open class TextItem(val text: String)

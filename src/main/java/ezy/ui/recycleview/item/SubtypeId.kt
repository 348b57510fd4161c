package ezy.ui.recycleview.item

/**
 * An item whose class maps to several item types; [subtypeId] tells which one.
 */
interface SubtypeId {
    val subtypeId: Long
}

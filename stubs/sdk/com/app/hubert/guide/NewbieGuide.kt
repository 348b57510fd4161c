// Stand-in for the NewbieGuide library (com.app.hubert.guide), which no registry serves: only the members this app calls.
package com.app.hubert.guide

import android.content.Context

object NewbieGuide {
    /** Where each guide label keeps its "shown" flag. */
    const val PREFS = "NewbieGuide"

    /** Clears the "shown" flag of [label], so that guide shows again. */
    @JvmStatic
    fun resetLabel(context: Context, label: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(label).apply()
    }
}

// Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge (org.cocos2dx.lib), which no registry serves: only the members this app calls.
package org.cocos2dx.lib

import java.util.Collections

object Cocos2dxJavascriptJavaBridge {
    /** Every script handed to [evalString], in order (there is no script engine here); tests read and clear it. */
    @JvmField
    val scripts: MutableList<String> = Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun evalString(script: String) {
        scripts.add(script)
    }
}

// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which no registry serves: a plain view stands for the game.
package org.cocos2dx.lib

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

open class Cocos2dxActivity : AppCompatActivity() {
    /** The screen's root; the game view fills it and the activity may add its own views on top. */
    protected lateinit var frameLayout: FrameLayout

    /** Stands where the engine would draw the game. */
    protected lateinit var gameView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameView = View(this).apply { setBackgroundColor(Color.BLACK) }
        frameLayout = FrameLayout(this).apply { addView(gameView, MATCH_PARENT, MATCH_PARENT) }
        setContentView(frameLayout)
    }
}

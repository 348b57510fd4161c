package com.velvenia.heroescamp

import org.cocos2dx.lib.Cocos2dxActivity

/** 游戏界面：Cocos2d-x 引擎的 Activity，游戏经 GameJSInterface 调用原生 */
class AppActivity : Cocos2dxActivity()

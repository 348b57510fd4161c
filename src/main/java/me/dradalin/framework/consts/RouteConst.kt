package me.dradalin.framework.consts

object RouteConst {
    //主页
    const val main = "main"

    //登录相关
    const val login = "login"
    const val loginPhone = "login/phone" //登录页面
    const val bindPhone = "bindPhone" //绑定手机页面
    const val bindInvite = "bindInvite" //绑定邀请码页面

    //悬浮供选择页面
    const val floatTab = "floatTab"

    //悬浮icon点击到对应的tab
    const val tabFeed = "feed"  //朋友
    const val tabUnion = "union"  //玩友
    const val tabExplore = "explore" //发现
    const val tabMine = "mine" //我的

    //底部tab
    const val tabMineLook = "mineLook" //个人中心

    const val settingSocial = "app/setting/social" //通讯与隐私设置

    const val realNameVerify = "app/realName/verify" //实名验证协议界面
    const val tabGameLook = "gameLook" //我的游戏
    const val message = "message" //顶部消息
    const val socialPrivate = "social/private" //私聊列表页面
    const val inviteFriend = "invite/friend" //我要赚钱，邀请好友
    const val notRealNameInviteFriend = "notRealName/invite/friend" //未实名认证， 我要赚钱，邀请好友

    const val myWordBook = "myWordBook" //我的词本
    const val wordAccuracy = "wordAccuracy" //词本准确率

    const val myCoin = "myCoin" //我的金币
    const val myIncome = "myIncome" //我的收入
    const val pushRoute = "pushRoute" //推送路由信息

    const val tabReward = "reward" //发现-悬赏
    const val cashMoneyResult = "cash/moneyResult" //悬赏发放的金币信息

    const val cash = "cash" //悬赏提现
    const val cashLog = "cash/log" //悬赏

    const val setting = "setting" //设置
    const val aboutApp = "aboutApp" //关于app
    const val helpCenter = "helpCenter" //帮助中心
    const val h5AppName = "wzzy://" //app跳转H5链接scheme

    const val xbMap = "map" //多多干
    const val fightBoss = "fightBoss" //剑斗boss
    const val fightBossNew = "fightBossNew" //剑斗boss new玩法

    const val fenHongLog = "fenHongLog"
    const val fenHongIndex = "fenHongIndex"

    const val realNameVerifyResult = "app/realName/verifyResult" //实名认证，跳转账户安全结果页面

    const val godAnimalCompose = "godAnimalCompose"

    const val onlineCustom = "online/custom" //在线客服
    const val gallery = "gallery" //图片预览
}

// Stand-in for the Getui push SDK's messages (com.igexin.sdk.message), which no registry serves: only the members this app calls.
package com.igexin.sdk.message

/** A pass-through message: the payload the app's server pushed. */
class GTTransmitMessage(val payload: ByteArray)

/** The result of a push command. */
class GTCmdMessage

/** A notification the push network showed. */
class GTNotificationMessage(val title: String?, val content: String?)

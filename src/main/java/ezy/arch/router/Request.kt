package ezy.arch.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * A request.
 */
@Suppress("MemberVisibilityCanBePrivate")
class Request(
    val context: Context,
    /** The uri. */
    val uri: Uri,
    /** The intent to be used for navigation.  */
    val intent: Intent,
    /** [Bundle] data to be put into [.intent].  */
    val extras: Bundle,
    /** request code for [Activity.startActivityForResult].  */
    val requestCode: Int,
    /** The entering animation resource ID.  */
    val enterAnim: Int,
    /** The exiting animation resource ID.  */
    val exitAnim: Int,
    /** Addition data for activities which support the [.transition] animation.  */
    val options: Bundle?)

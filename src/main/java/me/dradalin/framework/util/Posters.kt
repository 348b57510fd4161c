/*
 * Builds a poster description from a named PNG in the app's posters assets, placing an avatar, a
 * QR code encoded from the qrcode text, a title and a description.
 */
package me.dradalin.framework.util

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import ezy.ui.widget.poster.Poster

object Posters {

    fun make(poster: String, avatar: String, title: String, desc: String, qrcode: String): Poster.PosterData {
        // The coordinates do not vary with the background, so every poster image must share this
        // layout.
        return Poster.Builder("file:///android_asset/posters/$poster.png")
            .image(avatar, 55f, 1605f, 165, 165, true)
            .bitmap(QRCodeEncoder.syncEncodeQRCode(qrcode, 274), 740f, 1540f, 274, 274)
            .text(title, 230.0f, 1630.0f, 500, 0xFF222222.toInt(), 42F, true)
            .text(desc, 230f, 1702f, 500, 0xFF222222.toInt(), 36f)
            .build()
    }
}

// Stand-in for the ezy.sdk3rd.social sign-in/pay/share library (not served by any registry): only the members this app calls.
package ezy.sdk3rd.social.share.media;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** An image to share, kept as JPEG bytes. */
public class MoImage {
    public final byte[] data;

    public MoImage(byte[] jpeg) {
        data = jpeg;
    }

    public MoImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        data = out.toByteArray();
    }
}

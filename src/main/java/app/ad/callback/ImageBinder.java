/*
 * Declares a single callback that receives an ImageView to bind an image into.
 */
package app.ad.callback;

import android.widget.ImageView;

public interface ImageBinder {
    void bindImage(ImageView imageView);
}

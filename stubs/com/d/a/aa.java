// Stand-in for the shrunk Picasso's Target (com.d.a.aa): told when an image load ends or begins.
package com.d.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface aa {
    /** The image loaded. */
    void a(Bitmap bitmap, r.d_2 from);

    /** The load failed. */
    void a(Drawable errorDrawable);

    /** The load is about to start. */
    void b(Drawable placeholder);
}

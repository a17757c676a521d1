// Stand-in for the shrunk Picasso's Transformation (com.d.a.ac): changes a loaded bitmap.
package com.d.a;

import android.graphics.Bitmap;

public interface ac {
    /** Returns the changed bitmap. */
    Bitmap a(Bitmap source);

    /** A key naming the change, for the cache. */
    String a();
}

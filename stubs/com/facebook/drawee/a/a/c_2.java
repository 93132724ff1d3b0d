// Stand-in for the image library's controller builder and controller, under the shrunk name the
// fragments call. The built controller tells a SimpleDraweeView which image to show.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
    public b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    /** Tap to retry: an image that fails here is not retried, so the setting has no effect. */
    public c_2 a(boolean tapToRetry) {
        return this;
    }

    /** The controller to reuse: each built controller here stands alone, so none is reused. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    /** Builds the controller. */
    public c_2 c() {
        return this;
    }
}

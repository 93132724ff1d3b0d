// Stand-in for the image library's image view: shows the image its controller requests, a
// drawable resource or the image at a URI (http and https ones are read off the main thread).
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(final c_2 controller) {
        this.controller = controller;
        if (controller.request.resId != 0) {
            setImageResource(controller.request.resId);
            return;
        }
        final Uri uri = controller.request.uri;
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            setImageURI(uri);
            return;
        }
        setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (SimpleDraweeView.this.controller == controller) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException ex) {
                    Log.w("SimpleDraweeView", "image not loaded: " + uri, ex);
                }
            }
        }).start();
    }
}

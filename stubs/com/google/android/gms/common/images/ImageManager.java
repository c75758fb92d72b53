// Stand-in for Play services' image manager: decodes the image at a URI through the content
// resolver and hands it to the listener on the main looper, or hands none when it can't.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class ImageManager
{
    private final Context context;

    private ImageManager(Context context) { this.context = context; }

    public static ImageManager create(Context context) { return new ImageManager(context); }

    public void loadImage(OnImageLoadedListener listener, Uri uri)
    {
        Drawable drawable = null;
        // Decodes on the calling thread before posting; the real manager loads off that thread and
        // caches images.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) drawable = new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            drawable = null;
        }
        Drawable loaded = drawable;
        new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(uri, loaded, true));
    }

    public interface OnImageLoadedListener
    {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}

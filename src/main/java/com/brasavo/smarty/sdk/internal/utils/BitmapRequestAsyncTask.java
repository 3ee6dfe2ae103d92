/*
 * Downloads and decodes a bitmap for each BitmapRequest in the background, optionally scaling it.
 * It returns one pair per request, in the same order as the requests.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BitmapRequestAsyncTask extends FullAsyncTask<BitmapRequest, Void, List<Pair<Bitmap, Throwable>>> {

    @Override
    protected List<Pair<Bitmap, Throwable>> doInBackground(BitmapRequest... params) {
        List<Pair<Bitmap, Throwable>> result = new ArrayList<>();

        for (BitmapRequest param : params) {
            try {
                URL url = new URL(param.getUrl());
                Bitmap bitmap;
                try (InputStream stream = (InputStream) url.getContent()) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
                // A value of -1 in either dimension keeps the decoded size. Both dimensions must
                // be set for the bitmap to be scaled.
                if (param.getWidth() != -1 && param.getHeight() != -1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, param.getWidth(), param.getHeight(), true);
                }
                result.add(new Pair<Bitmap, Throwable>(bitmap, null));
            } catch (Exception e) {
                result.add(new Pair<Bitmap, Throwable>(null, e));
            }
        }
        return result;
    }
}

// Stand-in for android-maps-extensions (com.androidmapsextensions.DefaultClusterOptionsProvider): cluster icons.
package com.androidmapsextensions;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class DefaultClusterOptionsProvider {
    private final Resources resources;

    public DefaultClusterOptionsProvider(Resources resources) {
        this.resources = resources;
    }

    /** A round icon showing how many markers the cluster holds. */
    BitmapDescriptor getIcon(int markersCount) {
        // Every count gets the same 40dp blue circle here, whereas the library varies the cluster
        // icon with the number of markers.
        int size = (int) (40 * resources.getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0, 153, 204));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(markersCount), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}

/*
 * Part of the start (see AppHost): stands in for the display's surfaces. A shown SurfaceView gets
 * a surface, a bitmap the app draws on through its holder, and its callbacks are told when the
 * surface is created and destroyed, as Android does. Robolectric's own holder has no canvas.
 */
package com.ralraren.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(SurfaceView.class)
public class SurfaceStandIn extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static void createShownSurfaces(Activity activity) {
        if (activity == null) {
            return;
        }
        for (SurfaceView view : surfaceViews(activity.getWindow().getDecorView())) {
            Holder holder = standIn(view).holder;
            if (holder.bitmap == null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                holder.bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                for (SurfaceHolder.Callback callback : holder.callbacks) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }
    }

    static void destroySurfaces(Activity activity) {
        for (SurfaceView view : surfaceViews(activity.getWindow().getDecorView())) {
            Holder holder = standIn(view).holder;
            if (holder.bitmap != null) {
                for (SurfaceHolder.Callback callback : holder.callbacks) {
                    callback.surfaceDestroyed(holder);
                }
                synchronized (holder) {
                    holder.bitmap = null;
                }
            }
        }
    }

    /** What the app has drawn on the view's surface, or null before the surface exists. */
    public static Bitmap surface(SurfaceView view) {
        return standIn(view).holder.bitmap;
    }

    static String describe(SurfaceView view) {
        Holder holder = standIn(view).holder;
        return holder.bitmap == null ? " [no surface]"
                : " [surface " + holder.bitmap.getWidth() + "x" + holder.bitmap.getHeight() + ", " + holder.posted + " frames drawn]";
    }

    static void drawSurfaces(View root, Canvas canvas) {
        int[] rootAt = new int[2];
        root.getLocationInWindow(rootAt);
        for (SurfaceView view : surfaceViews(root)) {
            Holder holder = standIn(view).holder;
            synchronized (holder) {
                if (holder.bitmap != null && view.isShown()) {
                    int[] at = new int[2];
                    view.getLocationInWindow(at);
                    canvas.drawBitmap(holder.bitmap, at[0] - rootAt[0], at[1] - rootAt[1], null);
                }
            }
        }
    }

    private static SurfaceStandIn standIn(SurfaceView view) {
        return Shadow.extract(view);
    }

    private static List<SurfaceView> surfaceViews(View view) {
        List<SurfaceView> found = new ArrayList<>();
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(surfaceViews(group.getChildAt(i)));
            }
        }
        return found;
    }

    /** The surface: a bitmap the app locks, draws on and posts. */
    static class Holder implements SurfaceHolder {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private Bitmap bitmap;
        private int posted;

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public synchronized Canvas lockCanvas(Rect dirty) {
            return bitmap == null ? null : new Canvas(bitmap);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            posted++;
        }

        @Override
        public synchronized Rect getSurfaceFrame() {
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    }
}

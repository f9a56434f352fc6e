/*
 * Part of the start (see AppHost): stands in for the phone's camera. It remembers the camera the
 * app opens and hands it a still preview frame (NV21 at the preview size) made from a picture file
 * the user names with "camera FILE".
 */
package com.ralraren.host;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    private static Camera opened;

    @Implementation
    protected static Camera open() {
        opened = ShadowCamera.open();
        return opened;
    }

    static void show(File picture) throws IOException {
        BufferedImage image = ImageIO.read(picture);
        if (image == null) {
            throw new IOException("not a picture: " + picture);
        }
        show(image);
    }

    /** The next preview frame the app's camera delivers. */
    public static void show(BufferedImage image) {
        if (opened == null || shadowOf(opened).isReleased() || !shadowOf(opened).isPreviewing()) {
            System.out.println("! the camera is not in use");
            return;
        }
        Camera.Size size = opened.getParameters().getPreviewSize();
        shadowOf(opened).invokePreviewCallback(toNv21(image, size.width, size.height));
    }

    /** The picture scaled to width x height: luma from RGB, then neutral chroma. */
    static byte[] toNv21(BufferedImage image, int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x * image.getWidth() / width, y * image.getHeight() / height);
                int luma = (77 * ((rgb >> 16) & 0xFF) + 150 * ((rgb >> 8) & 0xFF) + 29 * (rgb & 0xFF)) >> 8;
                frame[y * width + x] = (byte) luma;
            }
        }
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        return frame;
    }
}

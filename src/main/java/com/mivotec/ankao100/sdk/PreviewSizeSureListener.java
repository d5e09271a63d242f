/*
 * Told the chosen preview size, as the camera's landscape width and height, before the preview
 * starts.
 */
package com.mivotec.ankao100.sdk;

public interface PreviewSizeSureListener {
    void previewSize(int width, int height);
}

/*
 * PreManager calls this: started or failed once per startPreview, and ended only when a preview
 * that started is closed.
 */
package com.mivotec.ankao100.sdk;

public interface PreviewCallback {
    void OnPreviewStarted();

    void OnPreviewFail(int errorCode);

    void OnPreviewEnded();
}

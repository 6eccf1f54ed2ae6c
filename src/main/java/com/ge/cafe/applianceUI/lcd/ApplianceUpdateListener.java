package com.ge.cafe.applianceUI.lcd;

/**
 * LCD update events reported by LcdUpdateManager.
 */
public interface ApplianceUpdateListener {
    /**
     * The update finished successfully.
     */
    void onSuccess();

    /**
     * An update is in progress.
     */
    void onUpdating();

    /**
     * The update failed because of an image error.
     */
    void onImageFail();

    /**
     * The update failed while the image was written.
     */
    void onWritingFail();

    /**
     * checkUpdate found a newer version that is ready to install.
     */
    void onUpdateComplete();

    /**
     * checkUpdate found nothing to install.
     */
    void onNoUpdate();
}

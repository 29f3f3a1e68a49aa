package com.zenreno.bmssupport.uploading.up_doc;

/**
 * Notification settings for an upload. No notification is shown, so it holds nothing.
 */
public class UploadNotificationConfig {

    public UploadNotificationConfig() {
    }
}

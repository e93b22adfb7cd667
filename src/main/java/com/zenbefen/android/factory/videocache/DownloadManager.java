package com.zenbefen.android.factory.videocache;

/**
 * The downloads of videos kept on the device for playing offline.
 */
public class DownloadManager {
}

package com.zenbefen.android.factory.constants;

/**
 * What the camera and the image picker, screens of their own, share with the screen that opened
 * them: the picker's bundle keys, and the video just recorded, whose path the camera leaves in
 * video_url before it sends camera_broadcast_action.
 */
public class CameraConfig {
    public static final String camera_broadcast_action = "com.zenbefen.android.factory.camera_broadcast_action";
    public static final String camera_button_color = "camera_button_color";
    public static final String camera_image_max_num = "camera_image_max_num";
    /**
     * Static, so it outlives the camera screen. Null means no recorded video is waiting to be
     * sent.
     */
    public static String video_url;

    /**
     * Forgets the recorded video, so that it is not sent again.
     */
    public static void cleanContainer() {
        video_url = null;
    }
}

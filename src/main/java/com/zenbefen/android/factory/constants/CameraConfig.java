package com.zenbefen.android.factory.constants;

public class CameraConfig {
    /** Bundle key of the most pictures the image selection may return. */
    public static final String camera_image_max_num = "camera_image_max_num";
}

package com.google.android.exoplayer2.video.cameramotion;

/** Receives the rotations that CameraMotionRenderer reads from camera-motion samples. */
public interface CameraMotionListener {
    /** timeUs is relative to the stream; rotation holds the sample's three floats. */
    void onCameraMotion(long timeUs, float[] rotation);

    void onCameraMotionReset();
}

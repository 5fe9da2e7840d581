package com.alvobex.controller;

/**
 * The name the live-camera screen gives its CameraView listener; the same callbacks as
 * CameraViewListener.
 */
public abstract class CameraListener extends CameraViewListener {
}

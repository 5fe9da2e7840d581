/*
 * Final fields: the user id, token and two color strings are fixed in the constructor, and
 * CameraParameters.setSession hands the object on.
 */
package com.alvobex.controller;

/**
 * The signed-in user's session and company colors handed to the player.
 */
public class CameraSession {
    private final int userId;
    private final String token;
    private final String mainColor;
    private final String contrastColor;

    public CameraSession(int userId, String token, String mainColor, String contrastColor) {
        this.userId = userId;
        this.token = token;
        this.mainColor = mainColor;
        this.contrastColor = contrastColor;
    }
}

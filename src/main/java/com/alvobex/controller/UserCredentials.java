/*
 * Final fields: the user id, token, level and profile are fixed in the constructor, and
 * CameraParameters.setCredentials hands the object on.
 */
package com.alvobex.controller;

/**
 * The signed-in user's credentials and permission level handed to the recorded-video player.
 */
public class UserCredentials {
    private final int userId;
    private final String token;
    private final String level;
    private final String profile;

    public UserCredentials(int userId, String token, String level, String profile) {
        this.userId = userId;
        this.token = token;
        this.level = level;
        this.profile = profile;
    }
}

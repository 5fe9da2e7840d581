/*
 * An immutable plate reading that pairs a plate string and description with a CameraBrand held as
 * "position". Every field is set once in the constructor and read through getters. No range checks
 * are made on rank or score.
 */
package com.ellaren.model;

import com.ellaren.auth.CameraBrand;

public class PlateInfo {
    private CameraBrand position;
    private String plate;
    private String description;
    private int rank;
    private int score;

    public PlateInfo(CameraBrand position, String plate, String description, int rank, int score) {
        this.position = position;
        this.plate = plate;
        this.description = description;
        this.rank = rank;
        this.score = score;
    }

    public CameraBrand getPosition() {
        return position;
    }

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public String getPlate() {
        return plate;
    }

    public String getDescription() {
        return description;
    }
}

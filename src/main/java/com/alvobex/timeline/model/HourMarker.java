/*
 * Timeline item that holds the start time of one hour, in milliseconds.
 */
package com.alvobex.timeline.model;

/**
 * @y.exclude
 */

public class HourMarker extends TimelineItem{

  private double time;

  public HourMarker(double time){
    this.time = time;
  }

  public double getTime() {
    return time;
  }
}

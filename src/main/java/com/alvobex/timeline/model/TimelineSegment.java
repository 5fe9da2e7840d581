/*
 * Mutable holder for one recorded stretch of the timeline: its start and time values, its list of
 * shots, its pixel band inside an hour row, and a label. The adapter copies a segment with the
 * copy constructor and then moves the copy's band. Equality and hashing use only startTime, time
 * and recordings, so two segments with different pixel bands or labels still compare equal.
 */
package com.alvobex.timeline.model;

import java.util.List;

public class TimelineSegment {

  private double startTime;
  private double time;
  private List<TimelineShot> recordings;
  private int top; //posicao em pixels em relacao ao topo da timeline
  private int bottom; //posicao em pixels em relacao ao topo da timeline
  private String label;

  public TimelineSegment() {

  }

  /**
   * Copies each field. The recordings list is the same instance as other's, so a change to its
   * contents shows in both segments.
   */
  public TimelineSegment(TimelineSegment other) {

    this.startTime = other.getStartTime();
    this.time = other.getTime();
    this.recordings = other.getRecordings();
    this.top = other.getTop();
    this.bottom = other.getBottom();
    this.label = other.getLabel();

  }

  public double getTime() {
    return time;
  }

  public int getBottom() {
    return bottom;
  }

  public List<TimelineShot> getRecordings() {
    return recordings;
  }

  public double getStartTime() {
    return startTime;
  }

  public int getTop() {
    return top;
  }

  /**
   * Top, bottom and label are ignored here, so selectSegmentAt in the view treats a re-laid-out
   * segment as the one already selected.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TimelineSegment that = (TimelineSegment) o;

    if (Double.compare(that.startTime, startTime) != 0) return false;
    if (Double.compare(that.time, time) != 0) return false;
    return recordings != null ? recordings.equals(that.recordings) : that.recordings == null;
  }

  public String getLabel() {
    return label;
  }

  public void setTime(double time) {
    this.time = time;
  }

  public void setBottom(int bottom) {
    this.bottom = bottom;
  }

  /**
   * Combines the same three fields that equals compares, using the usual 31 multiplier. Each
   * double's 64 bits are folded to 32 by XORing the high half with the low half.
   */
  @Override public int hashCode() {
    int result;
    long temp;
    temp = Double.doubleToLongBits(startTime);
    result = (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(time);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (recordings != null ? recordings.hashCode() : 0);
    return result;
  }

  public void setRecordings(List<TimelineShot> recordings) {
    this.recordings = recordings;
  }

  public void setStartTime(double startTime) {
    this.startTime = startTime;
  }

  public void setTop(int top) {
    this.top = top;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}

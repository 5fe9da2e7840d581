package com.alvobex.timeline.model;

/**
 * marca visual da timeline
 * y.exclude
 */
public class TimelineItem {
}

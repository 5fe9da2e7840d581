/*
 * Empty Jackson type that skips any MotionDetectionAreaId property when mapped.
 */
package com.ellaren.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties("MotionDetectionAreaId")
public class MotionDetectionAreaDto {
}

/*
 * Jackson fills time and content through the setters and skips unknown JSON keys; getUrl and
 * getPreviewUrl return the same content string.
 */
package com.alvobex.timeline.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One preview shot of a recording: its time and the rendered shot template, which is the preview
 * image URL. Read from the timeline parser and, as JSON {"time", "content"}, from pushed records.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimelineShot {
    private long time;
    /**
     * Null until setContent is called, so both getters return null for a shot without content.
     */
    private String content;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return content;
    }

    public String getPreviewUrl() {
        return content;
    }
}

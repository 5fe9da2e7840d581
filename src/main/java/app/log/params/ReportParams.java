/*
 * Report log parameters: code, count, level, type and text content.
 */
package app.log.params;

public class ReportParams extends BaseParams {
    public int code;
    public int count;

    public int level;
    public String content;
    public int type;

}

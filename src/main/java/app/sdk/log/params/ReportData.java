/*
 * Parameter record of one play session for the log manager: its URL, client type and firstVIAOk
 * value.
 */
package app.sdk.log.params;

import app.log.params.BaseParams;

/**
 * Statistics of one play session, submitted to LogManager when url is set.
 */
public class ReportData extends BaseParams {
    public String url;
    public int clientType;
    public int firstVIAOk;
}

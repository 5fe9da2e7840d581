/*
 * A report parameter type that adds no fields to ReportParams.
 */
package app.log.params;

public class StopReportParams extends ReportParams {
}

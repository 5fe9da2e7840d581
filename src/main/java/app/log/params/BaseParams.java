/*
 * The root type for log parameters; LogManager's submit methods accept it.
 */
package app.log.params;

public class BaseParams {
}

/*
 * Single-method hook that a stream's data provider implements; StreamParams holds one.
 */
package app.sdk.bean;

/**
 * Where a stream's data comes from; loaded before its statistics are built.
 */
public interface StreamSource {

    void load();
}

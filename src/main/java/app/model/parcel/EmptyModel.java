/*
 * An empty class with no state or behaviour of its own.
 */
package app.model.parcel;

public class EmptyModel {
}

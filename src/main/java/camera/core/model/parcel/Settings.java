package camera.core.model.parcel;

/**
 * Settings held by camera.util.SharedInstance; nothing reads members of it.
 */
public class Settings {
}

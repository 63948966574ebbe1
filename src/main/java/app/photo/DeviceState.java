package app.photo;

/** What a detached USB device was to the bridge. */
public enum DeviceState {
    NOT_OURS,
    OPENING,
    HELD
}

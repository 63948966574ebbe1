package app.photo;

/** How an open of the USB camera ended once its device was claimed. */
public enum OpenOutcome {
    COMMITTED,
    SUPERSEDED,
    DETACHED
}

package app.photo;

/**
 * What bondClassicPeer does with the chosen device, by its bond state. ClassicPairingHandler
 * switches on the ordinal: CREATE 0, BUSY 1, RESET_REQUIRED 2.
 */
public enum BondAction {
    CREATE,
    BUSY,
    RESET_REQUIRED,
    INVALID
}

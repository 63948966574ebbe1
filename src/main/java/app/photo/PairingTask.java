/*
 * Runnable that carries a handler and a session and, when run, performs one deferred step for that
 * session; the session keeps such tasks in its timeout and bond slots. The timeout path finishes
 * the session with the pairing_timeout code. The bonding path hands over to the handler's
 * bondClassicPeer and, if that throws, finishes with pairing_failed and the exception message.
 */
package app.photo;

/** Runs one pairing step: kind 0 times the session out, any other kind starts bonding. */
public final class PairingTask implements Runnable {

    public final ClassicPairingHandler manager;
    public final PairingSession session;
    public final int kind;

    public PairingTask(ClassicPairingHandler manager, PairingSession session, int kind) {
        this.manager = manager;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ClassicPairingHandler.finishPairing(
                        manager, session, null, "pairing_timeout", null, 10);
                return;
            default:
                // Only Exception is caught here, so an Error thrown while bonding still reaches
                // whoever runs the task.
                try {
                    manager.bondClassicPeer(session);
                } catch (Exception e) {
                    ClassicPairingHandler.finishPairing(
                            manager,
                            session,
                            null,
                            "pairing_failed",
                            e.getMessage(),
                            2);
                }
                return;
        }
    }
}

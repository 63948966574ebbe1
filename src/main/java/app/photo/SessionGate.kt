package app.photo

/**
 * Who owns the USB camera: session id to owner ("ptp" for the bridge's sessions). The bridge
 * claims it under this object's lock and releases the id when its session ends.
 */
object SessionGate {
    @JvmField
    val shared: SessionGate = this
    val owners = HashMap<Long, String>()
    var lastId = 0L

    @Synchronized
    fun release(sessionId: Long?) {
        owners.remove(sessionId)
    }
}

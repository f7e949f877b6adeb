package snr.keikopos.data

/** The signed-in session; the report filter takes one and reads nothing from it yet. */
class SessionManager

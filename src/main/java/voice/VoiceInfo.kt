package voice

/** A recorded voice clip: where it is ([path], a local file or an uploaded URL) and its length in seconds. */
class VoiceInfo(val path: String, val duration: Int)

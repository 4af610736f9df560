package roomstate

/** The room's live state as ZeusRoom keeps it: the own link's network quality. */
typealias RoomState = network.LinkNetworkQuality

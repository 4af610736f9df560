package roomconfig

import storage.AppStorage

/** The room settings kept on the device: the live business type the owner chose last. */
object RoomConfigStore {
    const val KEY_ROOM_TYPE = "key_room_type"

    fun setLiveBzType(liveBzType: Int) {
        AppStorage.getConfigStore()?.putInt(KEY_ROOM_TYPE, liveBzType)
    }
}

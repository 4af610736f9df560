/*
 * Declares an empty class with no members in this package.
 */
package com.duowan.voice.room.operate

class RoomOperateStub

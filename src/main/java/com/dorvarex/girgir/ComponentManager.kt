package com.dorvarex.girgir

/** The live room's components by their API: another name of LiveExitHelper. */
typealias ComponentManager = LiveExitHelper

package com.dorvarex.girgir.components.music

import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent

/** The room's mini music player: the playing song, play/pause, volume and the way to the song list. */
interface IMusicComponent : ILifecycleComponent

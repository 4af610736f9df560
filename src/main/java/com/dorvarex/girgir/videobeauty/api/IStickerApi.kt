package com.dorvarex.girgir.videobeauty.api

/** The sticker (face mask effect) controls of the video beauty module. */
interface IStickerApi

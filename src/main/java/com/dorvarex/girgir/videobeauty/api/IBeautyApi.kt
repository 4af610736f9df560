package com.dorvarex.girgir.videobeauty.api

/** The beauty (skin, face shape) controls of the video beauty module. */
interface IBeautyApi

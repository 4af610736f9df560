package com.dorvarex.girgir.video.report

/** The same reporter under the name ApplyButton imports. */
typealias VideoReporter = com.dorvarex.girgir.video.VideoReporter

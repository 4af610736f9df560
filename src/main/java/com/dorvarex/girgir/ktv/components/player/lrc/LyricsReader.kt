package com.dorvarex.girgir.ktv.components.player.lrc

import java.io.File

/** The lines of an LRC lyrics file: "[mm:ss.xx]text", a line may carry several time tags. */
class LyricsReader {

    /** (start in ms, text), by start time. */
    var lines: List<Pair<Long, String>> = emptyList()
        private set

    private val tag = Regex("""\[(\d+):(\d+)(?:[.:](\d+))?]""")

    fun loadFile(file: File) {
        val parsed = ArrayList<Pair<Long, String>>()
        file.readLines().forEach { line ->
            val tags = tag.findAll(line).toList()
            if (tags.isEmpty()) return@forEach
            val text = line.substring(tags.last().range.last + 1).trim()
            tags.forEach { m ->
                val frac = m.groupValues[3]
                val ms = if (frac.isEmpty()) 0L else frac.padEnd(3, '0').take(3).toLong()
                parsed.add(Pair(m.groupValues[1].toLong() * 60_000 + m.groupValues[2].toLong() * 1000 + ms, text))
            }
        }
        lines = parsed.sortedBy { it.first }
    }

    /** The line sung at [timeMs]; null before the first. */
    fun lineAt(timeMs: Long): String? = lines.lastOrNull { it.first <= timeMs }?.second
}

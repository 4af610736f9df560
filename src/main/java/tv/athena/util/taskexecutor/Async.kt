package tv.athena.util.taskexecutor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs block on a background thread. */
fun async(block: () -> Unit): Job = GlobalScope.launch(Dispatchers.IO) { block() }

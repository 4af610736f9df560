/*
 * Checks TaskSorter.sortTasks with small AnchorTask subclasses whose only behaviour is their
 * dependency list. Tasks given in reverse order come back with each task after its dependencies,
 * and a two-task cycle throws AnchorTaskException.
 */
package com.dorvarex.girgir.home

import com.dorvarex.girgir.launchtasks.AnchorTask
import com.dorvarex.girgir.launchtasks.AnchorTaskException
import com.dorvarex.girgir.launchtasks.TaskSorter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start runs its launch tasks in TaskSorter's order: each after the tasks it depends on. */
@RunWith(RobolectricTestRunner::class)
class LaunchTaskOrderTest {

    /**
     * A null dependency list, the default, means the task depends on nothing.
     */
    private class Task(name: String, private val deps: List<String>? = null) : AnchorTask(name) {
        override fun getDependencies(): List<String>? = deps
        override fun run() {}
    }

    @Test
    fun dependenciesComeFirst() {
        // The input order C, B, A is the reverse of the expected one, so a sorter that kept the
        // input order would fail.
        val sorted = TaskSorter.sortTasks(
            listOf(Task("C", listOf("A", "B")), Task("B", listOf("A")), Task("A")),
            hashMapOf(), hashMapOf()
        )
        assertEquals(listOf("A", "B", "C"), sorted.map { it.getTaskName() })
    }

    @Test(expected = AnchorTaskException::class)
    fun ringIsRefused() {
        // A needs B and B needs A, so no order satisfies both.
        TaskSorter.sortTasks(listOf(Task("A", listOf("B")), Task("B", listOf("A"))), hashMapOf(), hashMapOf())
    }
}

/*
 * Orders anchor tasks so each one comes after every dependency it names, using an in-degree (Kahn)
 * topological sort. It fills the caller's taskMap with tasks by name and taskChildMap with the
 * dependents of each dependency name. It then pops ready tasks, lowering each child's remaining
 * count until the child can run.
 */
package com.dorvarex.girgir.launchtasks

import com.dorvarex.girgir.launchtasks.log.LogUtils
import java.util.ArrayDeque

object TaskSorter {

    @JvmStatic
    fun sortTasks(list: List<AnchorTask>, taskMap: MutableMap<String, AnchorTask>, taskChildMap: MutableMap<String, ArrayList<AnchorTask>>): List<AnchorTask> {
        val result = arrayListOf<AnchorTask>()
        val ready = ArrayDeque<AnchorTask>()
        val indegreeMap = hashMapOf<String, Int>()
        list.forEach { anchorTask ->
            val taskName = anchorTask.getTaskName()
            // A repeated name is rejected here, since a second entry would overwrite the first
            // task's in-degree.
            if (indegreeMap.containsKey(taskName)) {
                throw AnchorTaskException("anchorTask is repeat, anchorTask is $anchorTask, list is $list")
            }
            val dependenciesIds = anchorTask.getDependencies()
            // The in-degree starts at the declared dependency count; a task depending on A and B
            // starts at 2 and becomes ready only after both are popped.
            indegreeMap[taskName] = dependenciesIds?.size ?: 0
            taskMap[taskName] = anchorTask
            if (dependenciesIds.isNullOrEmpty()) {
                ready.offer(anchorTask)
            }
        }
        // 找到所有的，依赖于它的子任务
        list.forEach { anchorTask ->
            anchorTask.getDependencies()?.forEach { dependencyName -> // all tasks, find dependency child task
                var arrayList = taskChildMap[dependencyName]
                if (arrayList == null) {
                    arrayList = arrayListOf()
                }
                arrayList.add(anchorTask)
                taskChildMap[dependencyName] = arrayList
            } ?: return@forEach
        }

        taskChildMap.forEach { entry -> LogUtils.log("TAG", "key is ${entry.key}, value is ${entry.value}") }

        while (!ready.isEmpty()) {
            val anchorTask = ready.pop()
            result.add(anchorTask)
            // A popped task with no dependents releases nothing, so the loop moves straight on.
            var childTasks = taskChildMap[anchorTask.getTaskName()] ?: continue
            childTasks.forEach { childTask ->
                val taskName = childTask.getTaskName()
                var indegree = indegreeMap[taskName] ?: 0
                indegree--
                if (indegree == 0) {
                    ready.offer(childTask)
                }
                indegreeMap[taskName] = indegree
            }
        }

        // Tasks in a cycle, or tasks naming a dependency absent from list, never reach zero and
        // are never added, so a shorter result means the order is incomplete.
        if (list.size != result.size) {
            throw AnchorTaskException("Ring appeared，Please check.list is $list, result is $result")
        }

        return result
    }
}

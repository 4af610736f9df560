package com.dorvarex.girgir.im.data.entity.config

/**
 * IM 数据任务配置（AppConfigKey.IM_DATA_TASK_CONFIG，JSON）：printDatabaseData 打开后在 IM 打开时打印库中的条数
 */
data class IMDataTaskConfig(val printDatabaseData: Boolean = false)

package com.dorvarex.girgir.edit

/** The profile editor under the name the edit widgets and the task center use. */
typealias ProfileEditActivity = com.dorvarex.girgir.profile.edit.ProfileEditActivity

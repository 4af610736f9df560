package com.dorvarex.girgir.home.quick.repo

/** A female user's side of the quick video match: the match invitations she answers. */
interface IVQuickMatchFemaleRepo {
    /** Turns the offered match down. */
    fun discardMatch()
}

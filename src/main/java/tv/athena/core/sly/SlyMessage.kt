package tv.athena.core.sly

/** What the Sly bus carries: every posted event implements it. */
interface SlyMessage

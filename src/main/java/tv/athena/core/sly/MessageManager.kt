package tv.athena.core.sly

/** Another name of the Sly bus; every call goes to [Sly]. */
typealias MessageManager = Sly

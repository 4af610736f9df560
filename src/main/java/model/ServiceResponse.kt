package model

/** The channel's name for a decoded answer. */
typealias ServiceResponse<T> = tv.athena.service.api.MessageResponse<T>

package rpc

/** The name the request callbacks use for a decoded answer. */
typealias ServiceResponse<T> = tv.athena.service.api.MessageResponse<T>

package model

/** Another name of a server's answer (tv.athena.service.api.MessageResponse). */
typealias ServiceResponse<T> = tv.athena.service.api.MessageResponse<T>

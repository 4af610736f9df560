package rpc

/** Another name of a server's answer (model.ServiceResponse). */
typealias ServiceResponse<T> = model.ServiceResponse<T>

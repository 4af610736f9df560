package protocolresult

/** The turnover protocol answer, under the name the gift send callbacks use. */
typealias ApiResponse<T> = ProtocolResponse<T>

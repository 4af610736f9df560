package ProtocolTypes

// The turnover protocol's result types under the names the RPC services and the sender use.
typealias ApiResponse<T> = protocolresult.ProtocolResponse<T>
typealias FailResult = protocolresult.FailResult
typealias ProtocolFailed = protocolresult.FailResult
typealias ProtocolEvent = protocolresult.ProtocolEvent
typealias DigitGroup2 = group.DigitGroup2

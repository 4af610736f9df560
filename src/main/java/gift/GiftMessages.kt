package gift

import com.lorranex.turnover.proto.nano.TurnoverProto

// The turnover gift answer under the name the accost code imports.
typealias GiftSendResult = TurnoverProto.GiftSendResult

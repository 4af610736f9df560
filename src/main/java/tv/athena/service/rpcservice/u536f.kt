package tv.athena.service.rpcservice

import com.irpcservice.IRPCService
import tv.athena.service.api.hide.IService

/**
 * The service layer's channel over an RPC service of the Hydra SDK ([ChannelServiceImpl]).
 */
class u536f(rpcService: IRPCService) : IService by ChannelServiceImpl(rpcService)

// Stand-in for the IM cloud SDK: the kick reason under the package ChannelSDKManager imports.
package kickoff

typealias KickInfo = kick.KickInfo

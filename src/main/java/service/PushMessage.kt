package service

/** Another name of a server's unicast (push.PushMessage). */
typealias PushMessage = push.PushMessage

package app.config2

/** The config that [ConfigHolder] keeps for the process; nothing reads a member of it yet. */
class Config

package sharecallback

/** Options a caller hands along with a share; the share dialog keeps them for its pages. */
interface CivilizationHolder

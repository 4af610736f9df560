package app.perf2

/**
 * 性能监控stub
 */
class PerfStub {
}

/*
 * Lets the Reporting package refer to tracing.ReportHub as ReportHub without importing it.
 */
package Reporting

typealias ReportHub = tracing.ReportHub

// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis), which no registry serves: the
// performance reporter handed to other SDKs; it reports nothing.
package com.yy.hiidostatis.apm;

public class HiidoApmReporter {
}

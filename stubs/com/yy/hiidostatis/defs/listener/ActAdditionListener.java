// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis), which no registry serves: adds
// fields to the events it is asked about.
package com.yy.hiidostatis.defs.listener;

public interface ActAdditionListener {
}

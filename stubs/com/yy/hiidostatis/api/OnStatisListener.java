// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis), which no registry serves: the
// statistics state listener a config holds.
package com.yy.hiidostatis.api;

public interface OnStatisListener {
}

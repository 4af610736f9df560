// Stand-in for the IM cloud SDK: kinds of login token.
package com.syroren.im.model.option;

public enum TokenType {
    NEW_UDB_TOKEN
}

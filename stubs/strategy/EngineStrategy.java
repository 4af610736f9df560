// Stand-in for the IM cloud SDK: engine options set before init.
package strategy;

import com.syroren.im.model.option.TokenType;

public class EngineStrategy {
    private TokenType tokenType;

    public EngineStrategy setTokenType(TokenType tokenType) {
        this.tokenType = tokenType;
        return this;
    }

    public TokenType getTokenType() {
        return tokenType;
    }
}

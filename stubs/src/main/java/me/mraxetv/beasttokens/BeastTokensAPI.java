// Stand-in of BeastTokens' API entry point.
package me.mraxetv.beasttokens;

import me.mraxetv.beasttokens.api.handlers.TokensManager;

public final class BeastTokensAPI {
    private static TokensManager tokensManager;

    private BeastTokensAPI() {
    }

    static void setTokensManager(TokensManager manager) {
        tokensManager = manager;
    }

    public static TokensManager getTokensManger() {
        return tokensManager;
    }
}

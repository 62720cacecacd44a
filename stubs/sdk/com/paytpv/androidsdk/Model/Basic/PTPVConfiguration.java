/*
 * Stand-in for the PayTPV card payment gateway SDK (com.paytpv.androidsdk), which no registry
 * serves: it checks a card the way the gateway does and registers it as a user in memory.
 */
package com.paytpv.androidsdk.Model.Basic;

/** The merchant's gateway credentials. */
public class PTPVConfiguration {
    private final String merchantCode;
    private final String terminal;
    private final String password;
    private final String jetId;

    private PTPVConfiguration(String merchantCode, String terminal, String password, String jetId) {
        this.merchantCode = merchantCode;
        this.terminal = terminal;
        this.password = password;
        this.jetId = jetId;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getPassword() {
        return password;
    }

    public static class PTPVConfigurationBuilder {
        private final String merchantCode;
        private final String terminal;
        private final String password;
        private String jetId;

        public PTPVConfigurationBuilder(String merchantCode, String terminal, String password) {
            this.merchantCode = merchantCode;
            this.terminal = terminal;
            this.password = password;
        }

        public PTPVConfigurationBuilder setJetId(String jetId) {
            this.jetId = jetId;
            return this;
        }

        public PTPVConfiguration build() {
            return new PTPVConfiguration(merchantCode, terminal, password, jetId);
        }
    }
}

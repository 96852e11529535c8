// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): the settings
// ADEngine.start is given, made with Builder.
package com.tz.sdk.core.engine;

import android.content.Context;

import com.tz.sdk.core.ad.ADSource;

public class ADEngineConfig {

    final boolean log;
    final boolean verbose;
    final boolean forTest;
    final ADSource source;

    private ADEngineConfig(Builder b) {
        log = b.log;
        verbose = b.verbose;
        forTest = b.forTest;
        source = b.source;
    }

    public static class Builder {
        private boolean log, verbose, forTest;
        private ADSource source;

        public Builder(Context context) {}

        public Builder log(boolean log) { this.log = log; return this; }

        public Builder verbose(boolean verbose) { this.verbose = verbose; return this; }

        public Builder forTest(boolean forTest) { this.forTest = forTest; return this; }

        public Builder source(ADSource source) { this.source = source; return this; }

        public ADEngineConfig build() { return new ADEngineConfig(this); }
    }
}

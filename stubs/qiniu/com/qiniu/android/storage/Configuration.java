// Replacement for Qiniu's upload Configuration (the served SDK lacks Builder.buildV2): zone, scheme and timeouts.
package com.qiniu.android.storage;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;

public final class Configuration {
    final Zone zone;
    final boolean useHttps;
    /**
     * Fixed here, while Qiniu's Builder can set both timeouts (same 10 s and 60 s defaults).
     */
    final int connectTimeoutMillis = 10_000;
    final int responseTimeoutMillis = 60_000;

    private Configuration(Builder builder) {
        zone = builder.zone;
        useHttps = builder.useHttps;
    }

    public static final class Builder {
        private Zone zone = new AutoZone();
        private boolean useHttps = true;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Configuration buildV2() {
            return new Configuration(this);
        }
    }
}

// Stand-in for the remote config library's settings.
package config;

public final class RemoteConfigSettings {
    /**
     * Only the interval is kept; the library's settings also hold a fetch timeout.
     */
    public final long fetchInterval;

    public RemoteConfigSettings(Builder builder) {
        this.fetchInterval = builder.fetchInterval;
    }

    public static final class Builder {
        private long fetchInterval = 43200L;

        public Builder setFetchInterval(long seconds) {
            this.fetchInterval = seconds;
            return this;
        }
    }
}

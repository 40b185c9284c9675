/*
 * Stand-in for androidx.work (WorkManager), which is served only as AARs that need their own
 * generated R classes and manifest merging. It holds only the members this app calls.
 */
package androidx.work;

public final class Constraints {

    final NetworkType requiredNetworkType;

    Constraints(NetworkType requiredNetworkType) {
        this.requiredNetworkType = requiredNetworkType;
    }

    public static final class Builder {
        private NetworkType networkType;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        public Constraints build() {
            return new Constraints(networkType);
        }
    }
}

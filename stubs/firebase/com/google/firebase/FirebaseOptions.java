// Stand-in for Firebase's FirebaseOptions (the analytics service can't be had here): the builder the app calls.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public String toString() {
        return "FirebaseOptions{applicationId=" + applicationId + "}";
    }

    public static final class Builder {
        private String applicationId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /**
         * Ignored here, as are the project ID and bucket; Firebase keeps each for its getter.
         */
        public Builder setApiKey(String apiKey) {
            return this;
        }

        public Builder setProjectId(String projectId) {
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(applicationId);
        }
    }
}

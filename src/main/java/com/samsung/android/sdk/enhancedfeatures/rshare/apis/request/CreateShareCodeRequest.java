package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

/**
 *
 * Request for creating a share code.
 *
 */
public class CreateShareCodeRequest {
    /**
     * There is no validation or default, so a request built without setAppName has a null app
     * name.
     */
    private String mAppName;

    /**
     * Gets Application Name.
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     *
     * Builder class for {@code CreateShareCodeRequest}.
     */
    public static class Builder {
        private String mAppName;

        /**
         * Sets application name.
         *
         * @param setAppName the Name of the Application.
         */
        public Builder setAppName(String setAppName) {
            this.mAppName = setAppName;
            return this;
        }


        /**
         * Create a {@code CreateShareCodeRequest}.
         */
        public CreateShareCodeRequest build() {
            // Each call returns a new request, so one builder can produce several requests.
            CreateShareCodeRequest request = new CreateShareCodeRequest();
            request.mAppName = mAppName;
            return request;
        }
    }
}

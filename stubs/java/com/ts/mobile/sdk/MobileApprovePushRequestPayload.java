// Stands in for the closed SDK's MobileApprovePushRequestPayload: a push message that asks for an approval.
package com.ts.mobile.sdk;

public abstract class MobileApprovePushRequestPayload extends PushRequestPayload {

    public abstract String body();

    public abstract String source();

    public abstract String userId();

    public abstract String ticket();

    /**
     * A payload that names only the user: the approvals of that user are looked up.
     */
    public static MobileApprovePushRequestPayload createWithUserId(final String userId) {
        return new MobileApprovePushRequestPayload() {
            @Override
            public String title() {
                return null;
            }

            @Override
            public String body() {
                return null;
            }

            @Override
            public String source() {
                return null;
            }

            @Override
            public String userId() {
                return userId;
            }

            @Override
            public String ticket() {
                return null;
            }
        };
    }
}

/*
 * Names the endpoint for temporary storage credentials; its reply maps onto STSTokenResult, whose
 * credentials carry the key id, secret, security token and expiry for one upload.
 */
package com.dalletor.base.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Temporary object-storage credentials for an upload.
 */
public class StsTokenApi implements IRequestApi {
    @Override
    public String getApi() {
        return "api/oss/stsToken";
    }

    /**
     * Has getters only, no setters, so its fields are filled solely by whatever deserializes the
     * reply.
     */
    public static class STSTokenResult {
        private CredentialsBean credentials;

        public CredentialsBean getCredentials() {
            return credentials;
        }

        public static class CredentialsBean {
            private String accessKeyId;
            private String accessKeySecret;
            private String securityToken;
            private String expiration;

            public String getAccessKeyId() {
                return accessKeyId;
            }

            public String getAccessKeySecret() {
                return accessKeySecret;
            }

            public String getSecurityToken() {
                return securityToken;
            }

            public String getExpiration() {
                return expiration;
            }
        }
    }
}

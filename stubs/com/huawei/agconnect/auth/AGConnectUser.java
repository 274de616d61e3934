// Stand-in for Huawei AGConnect Auth: a signed-in phone user.
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

import java.util.UUID;

/**
 * getToken ignores forceRefresh; AGConnect reuses a valid token unless forced.
 */
public class AGConnectUser {
    private final String uid;
    private final String phone;

    AGConnectUser(String uid, String phone) {
        this.uid = uid;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public Task<TokenResult> getToken(boolean forceRefresh) {
        return Task.forResult(new TokenResult(uid + "." + UUID.randomUUID(), 3600));
    }
}

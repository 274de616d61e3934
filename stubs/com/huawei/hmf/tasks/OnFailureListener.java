// Stand-in for Huawei's HMF tasks (com.huawei.hmf:tasks).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

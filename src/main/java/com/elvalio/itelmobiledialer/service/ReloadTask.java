/*
 * Posted by CommonDataLoaderService on its main handler; rather than reloading on that thread, it
 * hands the reload to ContactNameResolver.execute.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;

public final class ReloadTask implements Runnable {
    public final CommonDataLoaderService service;

    public ReloadTask(CommonDataLoaderService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ContactNameResolver.execute(() -> {
            CommonDataLoaderService.reload(service);
        });
    }
}

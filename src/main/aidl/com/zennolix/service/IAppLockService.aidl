package com.zennolix.service;

/** The locker app's remote service, as the settings screen calls it. */
interface IAppLockService {
    void setAutoLock(boolean enabled);
}

/* Stand-in for the locker app's remote service: it keeps the last setAutoLock value. */
package applock.app.lock.photos.locker.privacy.protector.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zennolix.service.IAppLockService;

public class AppLockerRemoteService extends Service {

    private Boolean autoLock;

    private final IAppLockService.Stub binder = new IAppLockService.Stub() {
        @Override
        public void setAutoLock(boolean enabled) {
            autoLock = enabled;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Boolean getAutoLock() {
        return autoLock;
    }
}

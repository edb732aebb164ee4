/*
 * Reaches every field by its name through reflection, so renaming one makes each test fail at
 * startup with a RuntimeException instead of silently keeping stale state.
 */
package com.xiaomi.profile;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import com.xiaomi.profile.utils.ToastManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The tests' application (robolectric.properties). Robolectric gives each test a fresh window
 * system, but the two toast singletons and the local broadcast manager live for the whole JVM:
 * each test starts them without the dialogs, queued toasts and receivers of the test before, which
 * belong to windows and pages that are gone.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            set(ToastManager.getInstance(), "dialog", null);
            Object common = com.xiaomi.smarthome.common.ui.dialog.ToastManager.getInstance();
            set(common, "currentToast", null);
            set(common, "indicatorDialog", null);
            Field queue = common.getClass().getDeclaredField("toastQueue");
            queue.setAccessible(true);
            ((List<?>) queue.get(common)).clear();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            // mInstance is static, so the target passed to set is null, and the next getInstance
            // builds a manager with no receivers.
            broadcasts.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the object's runtime class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

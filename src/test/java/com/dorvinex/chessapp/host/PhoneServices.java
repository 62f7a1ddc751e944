package com.dorvinex.chessapp.host;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * The phone's part for the app's services and queued work, as Android does it (given to a run by
 * {@code @Config(shadows = {PhoneServices.Services.class, PhoneServices.Jobs.class})}): a service the
 * app starts or binds is created once; a start runs its onStartCommand; a bind hands the
 * connection that service's own binder from onBind (onNullBinding when it gives none); the last
 * unbind calls onUnbind, and destroys a service that was not started. Work queued for a
 * JobIntentService runs as the phone's job scheduler runs it: the service created, the work's
 * onHandleWork on a background thread.
 */
public final class PhoneServices {
    private PhoneServices() {
    }

    @Implements(Instrumentation.class)
    public static class Services extends ShadowInstrumentation {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Map<ComponentName, Service> running = new HashMap<>();
        private final Set<ComponentName> started = new HashSet<>();
        private final Map<ServiceConnection, Intent> bindings = new HashMap<>();
        private final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        private int startId;

        @Override
        protected ComponentName startService(Intent intent) {
            super.startService(intent);
            if (intent.getComponent() == null) return null; // no service of the app's takes it
            main.post(() -> {
                started.add(intent.getComponent());
                service(intent).onStartCommand(intent, 0, ++startId);
            });
            return intent.getComponent();
        }

        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            return bindService(intent, flags, main::post, connection);
        }

        @Override
        protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
            if (intent.getComponent() == null) return false; // no service of the app's takes it (e.g. Play services' on a phone without them)
            bindings.put(connection, intent);
            main.post(() -> {
                if (bindings.get(connection) != intent) return;
                Intent.FilterComparison key = new Intent.FilterComparison(intent);
                if (!binders.containsKey(key)) binders.put(key, service(intent).onBind(intent));
                IBinder binder = binders.get(key);
                executor.execute(() -> {
                    if (binder != null) connection.onServiceConnected(intent.getComponent(), binder);
                    else connection.onNullBinding(intent.getComponent());
                });
            });
            return true;
        }

        @Override
        protected void unbindService(ServiceConnection connection) {
            Intent intent = bindings.remove(connection);
            if (intent == null) {
                super.unbindService(connection);
                return;
            }
            ComponentName name = intent.getComponent();
            Service service = running.get(name);
            if (service == null || bindings.values().stream().anyMatch(other -> name.equals(other.getComponent()))) return;
            service.onUnbind(intent);
            binders.keySet().removeIf(key -> name.equals(key.getIntent().getComponent()));
            if (!started.contains(name)) {
                running.remove(name);
                service.onDestroy();
            }
        }

        /** The running service the intent names, created (onCreate) if it isn't running. */
        private Service service(Intent intent) {
            ComponentName name = intent.getComponent();
            if (!running.containsKey(name)) {
                try {
                    running.put(name, Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return running.get(name);
        }

        private void runJob(ComponentName name, Intent work) {
            main.post(() -> {
                Service service = service(new Intent().setComponent(name));
                new Thread(() -> {
                    synchronized (service) {
                        try {
                            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                            onHandleWork.setAccessible(true);
                            onHandleWork.invoke(service, work);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }, "job " + name.getShortClassName()).start();
            });
        }
    }

    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            Object phone = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
            if (phone instanceof Services) ((Services) phone).runJob(job.getService(), work.getIntent());
            return super.enqueue(job, work);
        }
    }
}

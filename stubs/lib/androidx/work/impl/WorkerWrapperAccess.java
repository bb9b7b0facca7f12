package androidx.work.impl;

import androidx.work.ListenableWorker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Stand-in for what androidx.work's WorkerWrapper keeps private and its launch() body uses:
 * runWorker(), the worker job, and its Resolution results, applied in one transaction of the work
 * database. It reaches the real members by reflection.
 */
public final class WorkerWrapperAccess {
    private final WorkerWrapper wrapper;

    public WorkerWrapperAccess(WorkerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /** WorkerWrapper.runWorker(): suspends, then gives the worker's Resolution. */
    public Object runWorker(Continuation<Object> continuation) {
        return call("runWorker", Continuation.class, continuation);
    }

    public CoroutineContext getWorkerJob() {
        return (CoroutineContext) field("workerJob");
    }

    public static Object resetWorkerStatus(int reason) {
        return newResolution("ResetWorkerStatus", int.class, reason);
    }

    public static Object failed() {
        return newResolution("Failed", null, null);
    }

    /** Applies a Resolution as launch() does, in one transaction of the work database. */
    public boolean resolve(Object resolution) {
        WorkDatabase database = (WorkDatabase) field("workDatabase");
        return database.runInTransaction((Callable<Boolean>) () -> {
            String kind = resolution.getClass().getSimpleName();
            if (kind.equals("ResetWorkerStatus")) {
                return (Boolean) call("resetWorkerStatus", int.class, read(resolution, "getReason"));
            }
            return (Boolean) call(kind.equals("Finished") ? "onWorkFinished" : "onWorkFailed",
                    ListenableWorker.Result.class, read(resolution, "getResult"));
        });
    }

    private static Object newResolution(String kind, Class<?> parameterType, Object argument) {
        try {
            Class<?> type = Class.forName("androidx.work.impl.WorkerWrapper$Resolution$" + kind);
            return parameterType == null ? type.getConstructor().newInstance()
                    : type.getConstructor(parameterType).newInstance(argument);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object read(Object resolution, String getter) throws ReflectiveOperationException {
        return resolution.getClass().getMethod(getter).invoke(resolution);
    }

    private Object call(String name, Class<?> parameterType, Object argument) {
        try {
            Method method = WorkerWrapper.class.getDeclaredMethod(name, parameterType);
            method.setAccessible(true);
            return method.invoke(wrapper, argument);
        } catch (InvocationTargetException e) {
            // A checked exception or Error thrown by the private method comes out wrapped in
            // IllegalStateException here, unlike a direct call inside WorkerWrapper, where it
            // propagates as thrown; a RuntimeException passes through unchanged.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object field(String name) {
        try {
            Field field = WorkerWrapper.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(wrapper);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

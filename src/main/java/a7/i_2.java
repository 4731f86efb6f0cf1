package a7;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import f7.f0_2;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Provides information about processes in the application.
 */
public final class i_2 {
    /**
     * The class keeps no state, and the private constructor makes this the only instance.
     */
    public static final i_2 a = new i_2();

    private i_2() {
    }

    // Uses the default for every argument whose bit is set in the mask.
    public static f0_2.e_2.d_2.a_2.c_2 c(
            i_2 provider,
            String processName,
            int pid,
            int importance,
            boolean defaultProcess,
            int mask,
            Object unused) {
        // Bit 2 resets pid, bit 4 resets importance and bit 8 resets defaultProcess. No bit is
        // checked for processName, so it is always used.
        if ((mask & 2) != 0) {
            pid = 0;
        }

        if ((mask & 4) != 0) {
            importance = 0;
        }

        if ((mask & 8) != 0) {
            defaultProcess = false;
        }

        return provider.b(processName, pid, importance, defaultProcess);
    }

    public final f0_2.e_2.d_2.a_2.c_2 a(String processName, int pid, int importance) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        // Mask 8 forces defaultProcess to false, while pid and importance pass through.
        return c(this, processName, pid, importance, false, 8, (Object)null);
    }

    /**
     * API 33+ asks Process and API 28 to 32 asks Application. Older versions, or a null from
     * Application, give an empty string.
     */
    private final String f() {
        if (Build.VERSION.SDK_INT >= 33) {
            String processName = Process.myProcessName();
            Intrinsics.checkNotNullExpressionValue(processName, "{\n" + "      Process.myProcessName()\n" + "    }");
            return processName;
        } else {
            String processName = "";
            if (Build.VERSION.SDK_INT >= 28) {
                String applicationProcessName = Application.getProcessName();
                if (applicationProcessName != null) {
                    processName = applicationProcessName;
                }
            }

            return processName;
        }
    }

    /**
     * Looks for this pid among the app's running processes. If it is not listed, this builds an
     * entry from the current process name instead.
     */
    public final f0_2.e_2.d_2.a_2.c_2 e(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int pid = Process.myPid();
        Iterator iterator = d(context).iterator();

        Object match;
        while(true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (((f0_2.e_2.d_2.a_2.c_2)candidate).c() != pid) {
                    continue;
                }

                match = candidate;
                break;
            }

            match = null;
            break;
        }

        f0_2.e_2.d_2.a_2.c_2 processInfo = (f0_2.e_2.d_2.a_2.c_2)match;
        // Mask 12 is 4|8, so importance becomes 0 and defaultProcess false, and the pid is kept.
        return processInfo == null ? c(
                this, this.f(), pid, 0, false, 12, (Object)null) : processInfo;
    }

    public final List<f0_2.e_2.d_2.a_2.c_2> d(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int uid = context.getApplicationInfo().uid;
        String defaultProcessName = context.getApplicationInfo().processName;
        // A missing service, or one that is not an ActivityManager, or a null process list, falls
        // back to p_2.k() instead of failing.
        Object systemService = context.getSystemService("activity");
        ActivityManager activityManager;
        if (systemService instanceof ActivityManager) {
            activityManager = (ActivityManager)systemService;
        } else {
            activityManager = null;
        }

        List<ActivityManager.RunningAppProcessInfo> runningProcesses;
        if (activityManager != null) {
            runningProcesses = activityManager.getRunningAppProcesses();
        } else {
            runningProcesses = null;
        }

        Iterable processes = runningProcesses;
        if (runningProcesses == null) {
            processes = (Iterable)CollectionsKt.emptyList();
        }

        Iterable candidates = (Iterable)CollectionsKt.filterNotNull(processes);
        Collection sameUid = new ArrayList();
        Iterator iterator = candidates.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            // Only processes under this app's uid are kept.
            if (((ActivityManager.RunningAppProcessInfo)element).uid == uid) {
                sameUid.add(element);
            }
        }

        List<f0_2.e_2.d_2.a_2.c_2> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable)sameUid, 10));
        iterator = sameUid.iterator();

        while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)iterator.next();
            // A process counts as default when its name equals the application's own process name.
            result.add(
                    f0_2.e_2.d_2.a_2.c_2.a()
                            .e(info.processName)
                            .d(info.pid)
                            .c(info.importance)
                            .b(Intrinsics.areEqual(info.processName, defaultProcessName))
                            .a());
        }

        return result;
    }

    public final f0_2.e_2.d_2.a_2.c_2 b(
            String processName, int pid, int importance, boolean defaultProcess) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        f0_2.e_2.d_2.a_2.c_2 processInfo = f0_2.e_2.d_2.a_2.c_2.a()
                .e(processName)
                .d(pid)
                .c(importance)
                .b(defaultProcess)
                .a();
        Intrinsics.checkNotNullExpressionValue(processInfo, "builder()\n      .setProc\u2026ltProcess)\n      .build()");
        return processInfo;
    }
}

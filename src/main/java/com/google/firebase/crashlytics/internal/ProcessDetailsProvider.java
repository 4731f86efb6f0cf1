/*
 * Builds ProcessDetails records for this app's processes from the ActivityManager.
 * getAppProcessDetails lists the running processes that share the app's uid and marks the default
 * one. getCurrentProcessDetails picks the entry whose pid is this process's; if there is none, it
 * builds one from the process name the OS reports. Every path ends in the four-argument
 * buildProcessDetails, either directly or through buildProcessDetailsWithDefaults. A single shared
 * INSTANCE is exposed behind a private constructor.
 */
package com.google.firebase.crashlytics.internal;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Provides information about processes in the application.
 */
public final class ProcessDetailsProvider {
    public static final ProcessDetailsProvider INSTANCE = new ProcessDetailsProvider();

    private ProcessDetailsProvider() {
    }

    // Uses the default for every argument whose bit is set in the mask.
    public static ProcessDetails buildProcessDetailsWithDefaults(
            ProcessDetailsProvider provider,
            String processName,
            int pid,
            int importance,
            boolean defaultProcess,
            int mask,
            Object unused) {
        // Bit 2 resets pid, 4 resets importance and 8 resets defaultProcess; processName is never
        // replaced and unused is ignored. Example: mask 12 (4|8) keeps pid and sets importance to
        // 0 and defaultProcess to false.
        if ((mask & 2) != 0) {
            pid = 0;
        }

        if ((mask & 4) != 0) {
            importance = 0;
        }

        if ((mask & 8) != 0) {
            defaultProcess = false;
        }

        return provider.buildProcessDetails(processName, pid, importance, defaultProcess);
    }

    public final ProcessDetails buildProcessDetails(String processName, int pid, int importance) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        // Mask 8 forces defaultProcess to false and keeps the given pid and importance.
        return buildProcessDetailsWithDefaults(this, processName, pid, importance, false, 8, null);
    }

    private final String getProcessName() {
        // From API 33 the name comes from Process.myProcessName, and a null there throws in the
        // check below. On API 28 to 32 it comes from Application.getProcessName when that is
        // non-null; otherwise, including every older version, the result is the empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String processName = Process.myProcessName();
            Intrinsics.checkNotNullExpressionValue(processName, "{\n" + "      Process.myProcessName()\n" + "    }");
            return processName;
        } else {
            String processName = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String applicationProcessName = Application.getProcessName();
                if (applicationProcessName != null) {
                    processName = applicationProcessName;
                }
            }

            return processName;
        }
    }

    public final ProcessDetails getCurrentProcessDetails(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        int pid = Process.myPid();
        // A linear search for the first listed process with this pid; the loop leaves match null
        // when none is found.
        Iterator iterator = getAppProcessDetails(context).iterator();

        Object match;
        while(true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (((ProcessDetails)candidate).getPid() != pid) {
                    continue;
                }

                match = candidate;
                break;
            }

            match = null;
            break;
        }

        ProcessDetails processInfo = (ProcessDetails)match;
        // Fallback when the own pid is not in the list, for example because the list came back
        // empty: it keeps the real pid and takes importance 0 and defaultProcess false from mask
        // 12.
        return processInfo == null ? buildProcessDetailsWithDefaults(
                this, this.getProcessName(), pid, 0, false, 12, null) : processInfo;
    }

    public final List<ProcessDetails> getAppProcessDetails(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only processes running under this uid are kept, so other apps' processes never appear in
        // the result.
        int uid = context.getApplicationInfo().uid;
        String defaultProcessName = context.getApplicationInfo().processName;
        // A missing service, or one that is not an ActivityManager, or a null process list, falls
        // back to an empty list instead of failing.
        Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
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
            processes = CollectionsKt.emptyList();
        }

        // Null entries are dropped before the uid filter reads each element's uid.
        Iterable candidates = CollectionsKt.filterNotNull(processes);
        Collection sameUid = new ArrayList();
        Iterator iterator = candidates.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            if (((ActivityManager.RunningAppProcessInfo)element).uid == uid) {
                sameUid.add(element);
            }
        }

        // The capacity is the size of the filtered collection; the 10 applies only to iterables
        // that are not collections.
        List<ProcessDetails> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sameUid, 10));
        iterator = sameUid.iterator();

        while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)iterator.next();
            // defaultProcess is true only when the process name equals the application's
            // processName, compared null-safely by Intrinsics.areEqual.
            result.add(
                    ProcessDetails.builder()
                            .setProcessName(info.processName)
                            .setPid(info.pid)
                            .setImportance(info.importance)
                            .setDefaultProcess(Intrinsics.areEqual(info.processName, defaultProcessName))
                            .build());
        }

        return result;
    }

    public final ProcessDetails buildProcessDetails(
            String processName, int pid, int importance, boolean defaultProcess) {
        Intrinsics.checkNotNullParameter(processName, "processName");
        ProcessDetails processInfo = ProcessDetails.builder()
                .setProcessName(processName)
                .setPid(pid)
                .setImportance(importance)
                .setDefaultProcess(defaultProcess)
                .build();
        // Throws if the builder returned null, so callers get a non-null record.
        Intrinsics.checkNotNullExpressionValue(processInfo, "builder()\n      .setProc\u2026ltProcess)\n      .build()");
        return processInfo;
    }
}

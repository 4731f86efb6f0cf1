package com.google.firebase.crashlytics.internal.model;

/** Stand-in for Crashlytics' CrashlyticsReport (Crashlytics is not served). */
public class CrashlyticsReport {
    public static class ApplicationExitInfo {
    }

    public static class Session {
        public static class Event {
            public static class Application {
                public static class ProcessDetails {
                    public final String processName;
                    public final int pid;
                    public final int importance;
                    public final boolean defaultProcess;

                    ProcessDetails(String processName, int pid, int importance, boolean defaultProcess) {
                        this.processName = processName;
                        this.pid = pid;
                        this.importance = importance;
                        this.defaultProcess = defaultProcess;
                    }

                    public static Builder builder() {
                        return new Builder();
                    }

                    /**
                     * The SDK class gives getters for all four values rather than public fields.
                     */
                    public int getPid() {
                        return pid;
                    }

                    public static class Builder {
                        private String processName;
                        private int pid;
                        private int importance;
                        private boolean defaultProcess;

                        public Builder setProcessName(String processName) {
                            this.processName = processName;
                            return this;
                        }

                        public Builder setPid(int pid) {
                            this.pid = pid;
                            return this;
                        }

                        public Builder setImportance(int importance) {
                            this.importance = importance;
                            return this;
                        }

                        public Builder setDefaultProcess(boolean defaultProcess) {
                            this.defaultProcess = defaultProcess;
                            return this;
                        }

                        /**
                         * Never checks for unset values in this stub: a missing name stays null
                         * and the rest default to 0 and false, while the SDK's AutoValue builder
                         * throws IllegalStateException.
                         */
                        public ProcessDetails build() {
                            return new ProcessDetails(processName, pid, importance, defaultProcess);
                        }
                    }
                }
            }
        }
    }
}

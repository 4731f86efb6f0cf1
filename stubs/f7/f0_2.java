package f7;

/** Stand-in for Crashlytics' CrashlyticsReport (Crashlytics is not served). */
public class f0_2 {
    /** ApplicationExitInfo. */
    public static class a_2 {
    }

    public static class e_2 {
        public static class d_2 {
            public static class a_2 {
                /** Session.Event.Application.ProcessDetails. */
                public static class c_2 {
                    public final String processName;
                    public final int pid;
                    public final int importance;
                    public final boolean defaultProcess;

                    c_2(String processName, int pid, int importance, boolean defaultProcess) {
                        this.processName = processName;
                        this.pid = pid;
                        this.importance = importance;
                        this.defaultProcess = defaultProcess;
                    }

                    /** builder() */
                    public static a_3 a() {
                        return new a_3();
                    }

                    /** getPid() */
                    public int c() {
                        return pid;
                    }

                    public static class a_3 {
                        private String processName;
                        private int pid;
                        private int importance;
                        private boolean defaultProcess;

                        public a_3 e(String processName) {
                            this.processName = processName;
                            return this;
                        }

                        public a_3 d(int pid) {
                            this.pid = pid;
                            return this;
                        }

                        public a_3 c(int importance) {
                            this.importance = importance;
                            return this;
                        }

                        public a_3 b(boolean defaultProcess) {
                            this.defaultProcess = defaultProcess;
                            return this;
                        }

                        public c_2 a() {
                            return new c_2(processName, pid, importance, defaultProcess);
                        }
                    }
                }
            }
        }
    }
}

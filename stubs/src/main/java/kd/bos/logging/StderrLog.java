/* Stand-in for the host platform: a logger that prints to stderr, filling "{}" placeholders in order. */
package kd.bos.logging;

class StderrLog implements Log {

    private final String name;

    StderrLog(String name) {
        this.name = name;
    }

    /**
     * isDebugEnabled is fixed at false and both debug methods drop their message, so debug output
     * never appears here, whereas the platform's loggers report and follow their configured level.
     */
    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void debug(String msg) {
    }

    @Override
    public void debug(String format, Object... args) {
    }

    @Override
    public void info(String msg) {
        print("INFO", msg, null);
    }

    @Override
    public void info(String format, Object... args) {
        printFormatted("INFO", format, args);
    }

    @Override
    public void warn(String msg) {
        print("WARN", msg, null);
    }

    @Override
    public void warn(Throwable t) {
        print("WARN", String.valueOf(t), t);
    }

    @Override
    public void warn(String format, Object... args) {
        printFormatted("WARN", format, args);
    }

    @Override
    public void error(String msg) {
        print("ERROR", msg, null);
    }

    @Override
    public void error(Throwable t) {
        print("ERROR", String.valueOf(t), t);
    }

    @Override
    public void error(String msg, Throwable t) {
        print("ERROR", msg, t);
    }

    @Override
    public void error(String format, Object... args) {
        printFormatted("ERROR", format, args);
    }

    /** A trailing Throwable that no placeholder uses is printed as the cause, as loggers commonly do. */
    private void printFormatted(String level, String format, Object[] args) {
        Object[] values = args == null ? new Object[0] : args;
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int from = 0;
        String text = String.valueOf(format);
        int at = text.indexOf("{}");
        while (at >= 0 && used < values.length) {
            sb.append(text, from, at).append(values[used++]);
            from = at + 2;
            at = text.indexOf("{}", from);
        }
        sb.append(text.substring(from));
        Throwable cause = null;
        if (used < values.length && values[values.length - 1] instanceof Throwable) {
            cause = (Throwable) values[values.length - 1];
        }
        print(level, sb.toString(), cause);
    }

    private void print(String level, String msg, Throwable t) {
        System.err.println(level + " " + name + " - " + msg);
        if (t != null) {
            t.printStackTrace(System.err);
        }
    }
}

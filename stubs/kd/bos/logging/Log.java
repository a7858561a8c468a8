/*
 * Stand-in for the platform's logger: each call prints one line to standard error, with the
 * arguments filled into the "{}" places in order and any left over appended.
 */
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        print("INFO", message, args);
    }

    public void error(String message, Object... args) {
        print("ERROR", message, args);
    }

    private void print(String level, String message, Object... args) {
        StringBuilder line = new StringBuilder(level).append(' ').append(name).append(" - ");
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                line.append(message.substring(from)).append(' ').append(arg);
                from = message.length();
            } else {
                line.append(message, from, at).append(arg);
                from = at + 2;
            }
        }
        System.err.println(line.append(message.substring(from)));
    }
}

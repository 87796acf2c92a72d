/* Stand-in for the host platform: loggers, writing a line to standard error. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return (message, args) -> {
            StringBuilder text = new StringBuilder(message);
            for (Object arg : args) {
                int at = text.indexOf("{}");
                if (at >= 0) {
                    text.replace(at, at + 2, String.valueOf(arg));
                }
            }
            System.err.println("INFO " + type.getSimpleName() + ": " + text);
        };
    }
}

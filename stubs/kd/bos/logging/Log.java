/* Stand-in for the host platform: a logger. */
package kd.bos.logging;

public interface Log {
    /** Logs the message with each {} replaced by the next argument. */
    void info(String message, Object... args);
}

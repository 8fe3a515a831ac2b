// Stand-in for the Kingdee Cosmic platform: loggers that print to stderr ("{}" placeholders filled in order).
package kd.bos.logging;

/**
 * Loggers tag lines with the simple class name; a throwable prints only its toString, with no
 * stack trace.
 */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            @Override
            public void info(String message) {
                System.err.println("[INFO] " + name + ": " + message);
            }

            @Override
            public void info(String format, Object... args) {
                String text = format;
                for (Object a : args) {
                    text = text.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(a)));
                }
                info(text);
            }

            @Override
            public void error(String message) {
                System.err.println("[ERROR] " + name + ": " + message);
            }

            @Override
            public void error(String message, Throwable e) {
                error(message + ": " + e);
            }
        };
    }
}

/* Stand-in for the host platform: resource texts, given here by their default text. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String app, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}

package dogma.djm.resource;

public class Util {
    
    /**
     * This function replaces all occurances of a String within another String,
     * and returns the somewhat new string with the replaced string.
     * @param s The source String.
     * @param target The String to be replaced in the source String.
     * @param replacement The String to use to replace the target String.
    */
    public static String replaceString(String s, String target, String replacement) {
        // Each search goes on after the text just put in, so a replacement that contains target is
        // not replaced again; an empty target replaces nothing. Example: ("a-b-c", "-", "+") gives
        // "a+b+c".
        int i;
        StringBuffer buf;

        i = s.indexOf(target);
        while(i >= 0 && target.length() > 0) {
            buf = new StringBuffer();
            buf.append(s.substring(0,i));
            buf.append(replacement);
            buf.append(s.substring(i+target.length(),s.length()));
            s = buf.toString();
            i = s.indexOf(target, i + replacement.length());
        }
        return(s);
    }
}

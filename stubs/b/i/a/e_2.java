// Stand-in for the obfuscated escape helper b.i.a.e that MessageComposer applies to outgoing message text; nothing the app puts into message text needs a mapping, so the text passes unchanged.
package b.i.a;

public final class e_2 {

    private e_2() {
    }

    /**
     * Escapes outgoing message text. The text is shown in the own chat right after this call and
     * the app inserts no characters of its own that need escaping, so it is returned as given.
     */
    public static String a(String text) {
        return text;
    }
}

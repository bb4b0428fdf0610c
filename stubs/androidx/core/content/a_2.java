// Stand-in for androidx.core.content.ContextCompat under its obfuscated name "a_2"; the members live in ContextCompat.
package androidx.core.content;

public class a_2 extends ContextCompat {
    private a_2() {
    }
}

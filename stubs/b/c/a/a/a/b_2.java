// Stand-in for Reprint's AuthenticationListener (obfuscated b.c.a.a.a.b): a = onFailure, b = onSuccess.
package b.c.a.a.a;

public interface b_2 {

    void a(a_2 failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode);

    void b(int moduleTag);
}

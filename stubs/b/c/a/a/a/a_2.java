// Stand-in for Reprint's AuthenticationFailureReason (obfuscated b.c.a.a.a.a): why a fingerprint authentication failed.
package b.c.a.a.a;

public enum a_2 {
    HARDWARE_UNAVAILABLE
}

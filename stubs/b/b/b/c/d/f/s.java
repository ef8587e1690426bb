// Stand-in for the cast SDK's obfuscated SessionProvider (a device, not rebuilt).
package b.b.b.c.d.f;

public abstract class s {
}

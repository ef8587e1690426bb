// Stands in for ExoPlayer's load error handling policy.
package b.b.b.b.h1;

public final class m {
}

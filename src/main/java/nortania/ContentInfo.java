/*
 * A type with one shared instance, NONE, and a private constructor.
 */
package nortania;

public final class ContentInfo {
    public static final ContentInfo NONE = new ContentInfo();

    private ContentInfo() {
    }
}

package nortania;

/** An identity key of a tracked position, such as the caret or the top line. */
public final class InnerLocation {
}

package nortania;

// A text sink; its owner calls setText when the shown text changes.
abstract class TextUpdater {
    protected abstract void setText(String text);
}

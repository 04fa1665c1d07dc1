package nortania;

// The caret line of one pane, 0-based.
interface LineCursor {
    int getLineCount();

    int getLine();

    void setLine(int line);
}

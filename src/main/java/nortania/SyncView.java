package nortania;

/** Rows of one view (a side or the combined rows) over a SyncData; -1 means no line on that side. */
interface SyncView {
    int getCount();

    int getLeftLineCount();

    int getRightLineCount();

    int getModelLine(int row);

    int getLeftLine(int row);

    int getRightLine(int row);

    String getText(int row);

    Object[] getMetadata(int row);
}

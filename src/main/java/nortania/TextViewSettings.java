package nortania;

// The tab width and display offset shared by all panes.
interface TextViewSettings {
    int getTabWidth();

    int getOffset();
}

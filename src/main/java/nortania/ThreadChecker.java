package nortania;

interface ThreadChecker {
    /** Asserts the UI thread. */
    void checkAccess();

    /** Asserts a thread other than the UI thread. */
    void checkBackgroundAccess();
}

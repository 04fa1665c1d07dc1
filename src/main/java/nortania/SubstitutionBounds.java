package nortania;

/** The differ's effort bound: the largest edit distance it searches. */
record SubstitutionBounds(int limit) {
    int getLimit() {
        return limit;
    }
}

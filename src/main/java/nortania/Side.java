package nortania;

public enum Side {
    LEFT, RIGHT;

    public boolean isLeft() {
        return this == LEFT;
    }

    public boolean isRight() {
        return this == RIGHT;
    }

    public Side opposite() {
        return this == LEFT ? RIGHT : LEFT;
    }

    /** Direction to search for a line of this side: LEFT -1, RIGHT +1. */
    public int bias() {
        return this == LEFT ? -1 : 1;
    }
}

package nortania;

/** Something that offers a selection. */
interface SelectionSource {
}

/*
 * The two kinds of pane line, as stored in LineTable.defs.
 */
package nortania;

enum LineType {
    text, meta
}

/*
 * Callback that receives a result object together with the Side and InnerBlock it belongs to; all
 * three arguments are marked non-null.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

interface ContentVisitor {
    void accept(@NotNull Object result, @NotNull Side side, @NotNull InnerBlock block);
}

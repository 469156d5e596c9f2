/*
 * Composes zero-argument closures; nothing runs until the result is invoked.
 */
package app.gesture2

infix fun <S, T> (() -> S).zip(
    closure: () -> T
): (() -> Pair<S, T>) = {
    Pair(this(), closure())
}

infix fun <S, T> (() -> S).map(
    closure: (S) -> T
): (() -> T) = {
    closure(this())
}

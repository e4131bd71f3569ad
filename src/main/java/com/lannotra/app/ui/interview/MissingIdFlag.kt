/*
 * A sort selector that returns whether the Int is missing; since false orders before true, pairs
 * that have a number come first.
 */
package com.lannotra.app.ui.interview

private object MissingIdFlag : (Pair<Int?, String>) -> Comparable<*> {
    override fun invoke(pair: Pair<Int?, String>): Comparable<*> = pair.first == null
}

/*
 * A sort selector that orders pairs by their Int and treats null as Int.MAX_VALUE, so pairs
 * without a number sort after numbered ones.
 */
package com.lannotra.app.ui.interview

private object SortKeyOrMax : (Pair<Int?, String>) -> Comparable<*> {
    override fun invoke(pair: Pair<Int?, String>): Comparable<*> = pair.first ?: Int.MAX_VALUE
}

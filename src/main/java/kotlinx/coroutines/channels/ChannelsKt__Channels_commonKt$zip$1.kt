/*
 * Pairs its two untyped arguments into a Pair, first then second.
 */
package kotlinx.coroutines.channels

internal object `ChannelsKt__Channels_commonKt$zip$1` : Function2<Any?, Any?, Pair<Any?, Any?>> {
  override fun invoke(p1: Any?, p2: Any?): Pair<Any?, Any?> = p1 to p2
}

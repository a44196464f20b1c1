/*
 * Turns a VoIP push data map into at most one call update for an RxJava stream. The call id is
 * parsed first, and a missing or non-numeric id ends with an empty result. Peer and outPeer arrive
 * as JSON strings. The updateType value then picks an incoming, handled or disposed update, and
 * unknown or missing types are logged and dropped.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.entity.CallDisposalReason
import im.dlg.core.entity.OutPeer
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.core.entity.updates.UpdateCallDisposed
import im.dlg.core.entity.updates.UpdateCallHandled
import im.dlg.core.entity.updates.UpdateIncomingCall
import im.dlg.core.network.parser.Update
import im.dlg.runtime.Logger2
import io.reactivex.Maybe
import io.reactivex.functions.Function
import org.json.JSONObject

class VoipPushTransformer : Function<Map<String, String>, Maybe<Update>> {

    override fun apply(map: Map<String, String>): Maybe<Update> {
        // For example, "abc" or a missing key gives null, so the run block logs and leaves apply
        // with an empty Maybe.
        val callId = map["callId"]?.toLongOrNull()
            ?: run {
                log("voip push with wrong call id: ${map["callId"]}")
                return Maybe.empty()
            }
        val attemptIndex = map["attemptIndex"]?.toInt()
        val eventBusId = map["eventBusId"]
        val displayName = map["displayName"]
        val updateType = map["updateType"]
        val video = map["video"]?.toBoolean()
        // A peer that fails to parse, such as JSON without "type", makes the return inside catch
        // exit apply itself with an empty result, since let is inline.
        val peer: Peer? = map["peer"]?.let { peerStr ->
            try {
                val json = JSONObject(peerStr)
                return@let Peer(
                    PeerType.fromValue(json.getInt("type")),
                    json.getInt("id"),
                    json.optString("strId").takeUnless { it.isNullOrEmpty() })
            } catch (e: Exception) {
                log("${e.javaClass.canonicalName}: ${e.message}")
                return Maybe.empty()
            }
        }
        val outPeer: OutPeer? = map["outPeer"]?.let { outPeerStr ->
            try {
                val json = JSONObject(outPeerStr)
                return@let OutPeer(
                    PeerType.fromValue(json.getInt("type")),
                    json.getInt("id"),
                    json.getLong("accessHash"),
                    json.optString("strId").takeUnless { it.isNullOrEmpty() })
            } catch (e: Exception) {
                log("${e.javaClass.canonicalName}: ${e.message}")
                // Unlike peer, a bad outPeer only becomes null and the push is still processed.
                null
            }
        }
        return when (updateType) {
            "started" -> {
                // An incoming call needs both a peer and an event bus id, while the other fields
                // may stay null.
                if (peer != null && eventBusId != null) {
                    Maybe.just(UpdateIncomingCall(callId, eventBusId, peer, displayName, attemptIndex, outPeer, video))
                } else {
                    log("unexpected VoIP push payload (started): $map")
                    Maybe.empty()
                }
            }
            "handled" -> Maybe.just(UpdateCallHandled(callId, null))
            "disposed" -> {
                // An unknown or missing reason, such as "timeout", maps to null, but the disposal
                // update is still emitted.
                val reason = when (map["disposalReason"]) {
                    "rejected" -> CallDisposalReason.REJECTED
                    "busy" -> CallDisposalReason.BUSY
                    "ended" -> CallDisposalReason.ENDED
                    "answer_timeout" -> CallDisposalReason.ANSWER_TIMEOUT
                    else -> null
                }
                Maybe.just(UpdateCallDisposed(callId, null, reason))
            }
            null -> {
                log("unexpected VoIP push payload: $map")
                Maybe.empty()
            }
            else -> {
                log("unexpected updateType: $updateType")
                Maybe.empty()
            }
        }
    }

    private fun log(s: String) {
        Logger2.debug("VoipPushTransformer", s)
    }

}

/*
 * Collects the messages reachable through a root message's nested attachments by walking them
 * breadth-first with a queue. isAllTextEmpty decides, for each attachment, whether its messages
 * join the result. Those messages are queued either way, so deeper levels are always visited.
 */
package im.dlg.sdk.util

import im.dlg.core.entity.Message
import im.dlg.core.entity.Message.AttachmentState
import im.dlg.core.entity.content.TextContent
import java.util.HashSet
import java.util.LinkedList

object AttachmentUtils {

    // True when any attached message is a text message with empty text
    @JvmStatic
    fun isAllTextEmpty(attach: AttachmentState): Boolean {
        val messages: List<Message> = when (attach) {
            is AttachmentState.PeerAttachment -> attach.messages
            is AttachmentState.ListAttachment -> attach.messages
            else -> return false
        }

        return messages.any {
            val content = it.content
            content is TextContent && content.text.isEmpty()
        }
    }

    /**
     * Each dequeued message with a peer or list attachment queues that attachment's messages and
     * adds them unless one is empty text. The root appears only if some attachment holds it, and
     * the HashSet drops equal duplicates.
     */
    @JvmStatic
    fun collectMessages(root: Message): Set<Message> {
        val result = HashSet<Message>()

        val queue = LinkedList<Message>()
        queue.add(root)

        while (!queue.isEmpty()) {
            val message = queue.remove()
            when (val attach = message.attachment) {
                is AttachmentState.PeerAttachment -> {
                    queue.addAll(attach.messages)
                    if (!isAllTextEmpty(attach)) {
                        result.addAll(attach.messages)
                    }
                }
                is AttachmentState.ListAttachment -> {
                    queue.addAll(attach.messages)
                    if (!isAllTextEmpty(attach)) {
                        result.addAll(attach.messages)
                    }
                }
            }
        }

        return result
    }
}

/*
 * Builds discover cards as a chain of promises. It refreshes the discover list, then loads every
 * listed user or group and waits for them. Next it downloads each avatar to a local file URI. Only
 * after that does it read the loaded users and groups back to fill the cards. Each peer travels
 * with its avatar URI as a pair, so the last stage knows which URI belongs to which peer.
 */
package im.dlg.sdk.peer.switchmap

import im.dlg.core.Messenger
import im.dlg.core.entity.FileLocation
import im.dlg.core.entity.GroupType
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.core.viewmodel.FileProgressCallback
import im.dlg.runtime.files.FileSystemReference as FileReference
import im.dlg.runtime.promise.PromisesArray
import im.dlg.runtime.promise.Promise as ValueSource
import im.dlg.sdk.discover.DiscoverCard

class DiscoverRepositoryImpl(val messenger: Messenger) : DiscoverRepository {

    override fun loadDialogs(): ValueSource<List<DiscoverCard>> {

        // Null when there is no discover module or it has no discover data. Its peers list is read
        // only inside the chain, after loadDiscover has finished.
        val dd = messenger.discoverModule?.discover

        if (dd == null)
        {
            // Missing discover data gives an already-resolved empty list rather than a failure.
            return ValueSource.success(ArrayList())
        }

        // Stages: load the discover peers, then each user or group, wait for them, fetch avatars, then build the cards.
        return messenger.discoverModule.loadDiscover().flatMap { PromisesArray.of(dd.peers)
                .mapPromise {
                    // Only private and group peers are handled. Any other type throws here, and
                    // the same check is repeated in the two later stages.
                    when (PeerType.fromValue(it.type)) {
                    PeerType.PRIVATE -> messenger.loadUser(it.id)
                    PeerType.GROUP -> messenger.loadGroup(it.id)
                    else -> throw RuntimeException("Unexpected peer type")
                }
                }
                .zip()
                .flatMap {
                    // The later stages do not use these loaded values directly. They read users
                    // and groups back through getUser and getGroup.
                    messenger.awaitAll(it)
                }
                .flatMap {
                    PromisesArray.ofPromises(dd.peers.map{
                        when (PeerType.fromValue(it.type)) {
                            PeerType.PRIVATE -> {
                                val user = messenger.getUser(it.id)
                                // A missing avatar or image gives a null location, so
                                // fetchAvatarUri returns null without starting any download.
                                fetchAvatarUri(user.avatar.get()?.image?.fileLocation).map { s -> it to s }
                            }
                            PeerType.GROUP -> {
                                val group = messenger.getGroup(it.id)
                                fetchAvatarUri(group.avatar.get()?.image?.fileLocation).map { s -> it to s }
                            }
                            else -> throw RuntimeException("Unexpected peer type")
                        }
                    }).zip()
                }.map{
                    it.map {
                        when (PeerType.fromValue(it.first.type)) {
                            PeerType.PRIVATE -> {
                                val user = messenger.getUser(it.first.id)

                                // Private peers become BOT or USER cards depending on isBot, and a
                                // missing name becomes an empty string.
                                DiscoverCard(
                                    if (user.isBot) DiscoverCard.PeerType.BOT else DiscoverCard.PeerType.USER,
                                    Peer.user(user.id),
                                    user.name.get() ?: "",
                                    null,
                                    user.nick.get(),
                                    it.second,
                                    null,
                                    null,
                                    null,
                                    description = user.about.get()
                                )
                            }
                            PeerType.GROUP -> {
                                val group = messenger.getGroup(it.first.id)
                                // Groups become CHANNEL cards when their type is CHANNEL and GROUP
                                // cards otherwise. Only group cards carry membership and member
                                // count.
                                DiscoverCard(
                                        if (group.groupType == GroupType.CHANNEL) DiscoverCard.PeerType.CHANNEL else DiscoverCard.PeerType.GROUP,
                                        Peer.group(group.id),
                                        group.name.get() ?: "",
                                        null,
                                        group.nickname?.value,
                                        it.second,
                                        group.isMember.get(),
                                        group.membersCount.get(),
                                        null,
                                        group.about.get()
                                )
                            }
                            else -> throw RuntimeException("Unexpected peer type")
                        }
                    }
                } }
    }

    /**
     * Resolves with a file URI once the avatar is local. It resolves with null when there is no
     * location, or when the file is not downloaded or its download fails.
     */
    private fun fetchAvatarUri(location: FileLocation?): ValueSource<String?> = location?.let {
        ValueSource<String?>{ executor ->
            messenger.bindFile(location, true, object : FileProgressCallback {
                override fun onDownloaded(file: FileReference?) {
                    executor.resolve("file://${file?.path}")
                    // Every callback unbinds itself right after resolving, so the file binding is
                    // released whichever outcome arrives.
                    messenger.unbindFile(location.fileId, true, this)
                }

                override fun onDownloading(progress: Float) {
                }

                override fun onDownloadFailed() {
                    // A failed download gives a card with a null avatar URI, as one not downloaded does.
                    executor.resolve(null)
                    messenger.unbindFile(location.fileId, true, this)
                }

                override fun onNotDownloaded() {
                    executor.resolve(null)
                    messenger.unbindFile(location.fileId, true, this)
                }
            })
        }
    } ?: ValueSource.success<String?>(null)
}

/*
 * Exercises ConversationAdapter and MediaMessageHolder directly, without an activity. Reflection
 * reaches the private insertHistory method and imageRequest field. The adapter is built over the
 * messenger's chat subject for user 2, once the messenger has its device token. Test messages come
 * from a helper that uses one number as both sort date and date, so the sort order follows that
 * number.
 */
package im.dlg.sdk.controllers.conversation;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.dlg.core.entity.FileLocation;
import im.dlg.core.entity.MediaItem;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.TextContent;
import im.dlg.runtime.generic.mvvm.BindedDisplayList;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.spannable.PreprocessedData;
import im.dlg.sdk.util.Messengers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The SDK's own conversation list (ConversationFragment's adapter) and its media row, on the program's messenger.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationAdapterTest extends ProgramOnServer {

    private final Peer peer = Peer.user(2);

    /**
     * Fills the list with 510 messages dated 0 to 509 and calls insertHistory with no new items at
     * position 400, past the middle of 255. 460 items must remain, newest first from 459 down to
     * 0, so dates 460 to 509, the fifty newest, were dropped.
     */
    @Test
    public void aLongListLosesItsFiftyNewestWhenARowPastTheMiddleLoadsHistory() throws Exception {
        ConversationAdapter adapter = adapter();
        for (int i = 0; i < 510; i++) {
            adapter.sortedList.add(message(i + 1, i, new ArrayList<>()));
        }
        Method insert = ConversationAdapter.class.getDeclaredMethod("insertHistory", java.util.List.class, int.class);
        insert.setAccessible(true);
        insert.invoke(adapter, new ArrayList<Message>(), 400);
        assertEquals(460, adapter.getItemCount());
        for (int i = 0; i < 460; i++) {
            assertEquals(459 - i, adapter.sortedList.get(i).getSortDate());
        }
    }

    @Test
    public void aMediaRowBoundAgainShowsOnlyWhatItsNewMessageHas() throws Exception {
        // The message layout is inflated and given the text and media views the holder looks up by
        // id.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(im.dlg.ui.elegant.R.layout.holder_message, null);
        ViewGroup content = row.findViewById(R.id.container_content);
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        text.setId(R.id.text);
        content.addView(text);
        FrameLayout media = new FrameLayout(RuntimeEnvironment.getApplication());
        media.setId(R.id.mediaContainer);
        content.addView(media);
        MediaMessageHolder holder = new MediaMessageHolder(adapter(), row);
        PreprocessedData data = new PreprocessedData(new SpannableString(""), null);

        // A message with a link preview must show the media container.
        holder.bindData(message(1, 1, Collections.singletonList(new MediaItem(new MediaItem.LinkPreview("Song", "A song", null),
                new FileLocation(1, 1), Collections.emptyList()))), 0, 0, false, data);
        assertEquals(View.VISIBLE, media.getVisibility());
        // Rebinding the same holder to a message without media must hide both the container and
        // the link preview left from the last bind.
        holder.bindData(message(2, 2, new ArrayList<>()), 0, 0, false, data);
        assertEquals(View.GONE, media.getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.layout_link_preview).getVisibility());

        // the preview's picture is asked for again when the row is bound again after unbind
        Message withPicture = message(3, 3, Collections.singletonList(new MediaItem(new MediaItem.LinkPreview("Page", "", new FileLocation(2, 2)),
                null, Collections.emptyList())));
        // imageRequest is private, so reflection is used to see whether the preview picture was
        // requested.
        Field request = MediaMessageHolder.class.getDeclaredField("imageRequest");
        request.setAccessible(true);
        holder.bindData(withPicture, 0, 0, false, data);
        // After unbind, the next bind of the same message must issue the picture request again.
        holder.unbind();
        holder.bindData(withPicture, 0, 0, false, data);
        assertNotNull(request.get(holder));
    }

    /**
     * Waits for the messenger's device token before using its modules. It then wraps the chat
     * subject of peer in a display list and pairs it with a controller whose function always
     * returns null.
     */
    private ConversationAdapter adapter() throws Exception {
        eventually(() -> Messengers.messenger().getModuleContext().getToken() != null);
        return new ConversationAdapter(new BindedDisplayList<>(Messengers.messenger().getModules().getMessagesModule().getChatSubject(peer), false, "chat"),
                new ConversationController(peer, m -> null), RuntimeEnvironment.getApplication());
    }

    /**
     * date fills both the sort date and the date, and the text is "m" followed by rid.
     */
    private Message message(long rid, long date, java.util.List<MediaItem> medias) {
        return new Message(rid, date, date, null, 2, peer, MessageState.SENT, new TextContent("m" + rid, medias), null);
    }
}

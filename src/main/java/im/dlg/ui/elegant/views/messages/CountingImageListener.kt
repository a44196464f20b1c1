package im.dlg.ui.elegant.views.messages

import com.f.a.d.a_2
import com.f.a.d.c_2
import java.util.concurrent.atomic.AtomicReference

internal class CountingImageListener(
    private val counter: AtomicReference<Int?>
) : a_2 {

    // counts each invocation
    override fun a(item: c_2): String {
        counter.set((counter.get() ?: 0) + 1)
        return ""
    }
}

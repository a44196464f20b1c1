package im.dlg.core.viewmodel;

import im.dlg.core.entity.ConversationState;
import im.dlg.runtime.function.Function;
import im.dlg.runtime.mvvm.BaseValueModel;
import im.dlg.runtime.mvvm.ValueModel;

/**
 * View model of one chat's read state: up to which date the other side has read (readDate) and
 * received (receiveDate) this user's messages, and up to which date this user has read theirs
 * (inReadDate). update moves all three to a new stored state.
 */
public class ConversationVM extends BaseValueModel<ConversationState> {

    public static final Function<ConversationState, ConversationVM> CREATOR = ConversationVM::new;

    private final ValueModel<Long> readDate;
    private final ValueModel<Long> receiveDate;
    private final ValueModel<Long> inReadDate;

    public ConversationVM(ConversationState state) {
        long id = state.getPeerUniqueId();
        readDate = new ValueModel<Long>("chat." + id + ".out_read", state.getOutReadDate());
        receiveDate = new ValueModel<Long>("chat." + id + ".out_receive", state.getOutReceiveDate());
        inReadDate = new ValueModel<Long>("chat." + id + ".in_read", state.getInReadDate());
    }

    @Override
    public void update(ConversationState state) {
        readDate.change(state.getOutReadDate());
        receiveDate.change(state.getOutReceiveDate());
        inReadDate.change(state.getInReadDate());
    }

    public ValueModel<Long> getReadDate() {
        return readDate;
    }

    public ValueModel<Long> getOutReadDate() {
        return readDate;
    }

    public ValueModel<Long> getReceiveDate() {
        return receiveDate;
    }

    public ValueModel<Long> getInReadDate() {
        return inReadDate;
    }
}

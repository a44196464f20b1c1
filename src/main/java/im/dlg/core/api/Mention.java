/*
 * Holds a list of Action objects in repeated field 1; parse rebuilds the list from the wire and
 * serialize writes it back under the same field.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A mention in a message, with the interactive actions it carries.
 */
public class Mention extends BserObject {

    /**
     * Null when the no-arg constructor is used and parse has not run yet.
     */
    private List<Action> actions;

    public Mention() {

    }

    public Mention(List<Action> actions) {
        this.actions = actions;
    }

    /**
     * Returns the stored list itself, so the caller's changes affect later serialization.
     */
    public List<Action> getActions() {
        return this.actions;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Creates one empty Action for each entry of field 1 for getRepeatedObj to fill; zero
        // entries give an empty list, not null.
        this.actions = new ArrayList<Action>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.actions.add(new Action());
        }
        this.actions = values.getRepeatedObj(1, this.actions);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.actions);
    }

    @Override
    public String toString() {
        // With an empty ArrayList this gives Mention{actions=[]}.
        String res = "Mention{";
        res += "actions=" + this.actions;
        res += "}";
        return res;
    }
}

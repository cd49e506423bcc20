/*
 * Holds a fixed table of six named view states, each pairing an Android drawable state id with an
 * attr resource id. A static block fills two lookup tables from the table. forEachState and
 * forEachStateId visit the entries in table order.
 */
package com.dorrobex.view.state;

import com.taobao.accs.R;

import java.util.Hashtable;

public class ViewStateMap {

    // active:  	16842919 	actionModePasteDrawable
    // focus: 		16842908 	actionModePopupWindowStyle
    // checked: 	16842912 	actionModeSelectAllDrawable
    // disabled: 	-16842910 	actionProviderClass
    // enabled: 	16842910 	actionViewClass
    // before: 		16842916 	activityChooserViewStyle

    public static class StateEntry {
        public final String name;
        /**
         * stateId is the drawable state id matched against a view's state; attrId is a separate
         * attr resource id kept alongside it.
         */
        public final int stateId, attrId;
        private StateEntry(String name, int stateId, int attrId) {
            this.name = name;
            this.stateId = stateId;
            this.attrId = attrId;
        }
    }

    private static final StateEntry[] states;
    private static final Hashtable<String, Integer> nameToStateId;
    private static final Hashtable<Integer, StateEntry> stateIdToEntry;

    static {
        // "disabled" uses the negated state_enabled id, which Android state lists read as that
        // state being absent, so it stays a distinct key from "enabled" in stateIdToEntry.
        states = new StateEntry[] {
                new StateEntry("active", android.R.attr.state_pressed, R.attr.actionModePasteDrawable),
                new StateEntry("focus", android.R.attr.state_focused, R.attr.actionModePopupWindowStyle),
                new StateEntry("checked", android.R.attr.state_checked, R.attr.actionModeSelectAllDrawable),
                new StateEntry("disabled", -android.R.attr.state_enabled, R.attr.actionProviderClass),
                new StateEntry("enabled", android.R.attr.state_enabled, R.attr.actionViewClass),
                new StateEntry("before", android.R.attr.state_first, R.attr.activityChooserViewStyle),
        };

        nameToStateId = new Hashtable<>();
        stateIdToEntry = new Hashtable<>();
        // Both tables are built from the same array; a repeated name or state id would let the
        // later entry replace the earlier one, and the six entries here are all distinct.
        for (StateEntry e: states) {
            nameToStateId.put(e.name, e.stateId);
            stateIdToEntry.put(e.stateId, e);
        }
    }

    public interface StateEntryConsumer {
        void accept(StateEntry e);
    }

    public interface StateIdConsumer {
        void accept(int stateId);
    }

    public static void forEachStateId(StateIdConsumer consumer) {
        for (StateEntry e: states) consumer.accept(e.stateId);
    }

    public static void forEachState(StateEntryConsumer consumer) {
        for (StateEntry e: states) consumer.accept(e);
    }

}

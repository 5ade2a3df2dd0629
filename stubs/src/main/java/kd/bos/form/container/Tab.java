/* Stand-in for the host platform: a tab container control. */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Tab extends Control {

    public void activeTab(String tabKey) {
        journal("activeTab", tabKey);
    }
}

/* Stand-in for the host platform: a label control. */
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        journal("setText", text);
    }
}

/* Stand-in for the host platform: a button control; clicks reach the plug-in's click(EventObject). */
package kd.bos.form.control;

public class Button extends Control {
}

/* Stand-in for the host platform: a toolbar control whose item clicks go to its item click listeners. */
package kd.bos.form.control;

public class Toolbar extends Control {
}

/* Stand-in for the host platform: how a form is opened (the show types the plug-ins ask for). */
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage,
    NewWindow
}

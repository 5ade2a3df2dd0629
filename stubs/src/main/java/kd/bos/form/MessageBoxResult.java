/* Stand-in for the host platform: the answer a user gave to a yes/no message box. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes,
    No
}

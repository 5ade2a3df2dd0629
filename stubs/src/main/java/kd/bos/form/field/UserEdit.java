/* Stand-in for the host platform: a user picker field control. */
package kd.bos.form.field;

public class UserEdit extends BasedataEdit {
}

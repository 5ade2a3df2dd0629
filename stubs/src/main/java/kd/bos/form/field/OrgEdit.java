/* Stand-in for the host platform: an organisation picker field control. */
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}

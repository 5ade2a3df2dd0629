/* Stand-in for the host platform: a multi-select base-data picker field control. */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}

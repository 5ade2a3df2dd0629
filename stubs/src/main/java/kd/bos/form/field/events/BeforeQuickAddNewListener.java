/* Stand-in for the host platform: receives quick add-new forms about to open. */
package kd.bos.form.field.events;

public interface BeforeQuickAddNewListener {

    void beforeQuickAddNew(BeforeQuickAddNewEvent evt);
}

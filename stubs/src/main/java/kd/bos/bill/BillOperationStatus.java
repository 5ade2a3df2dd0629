/* Stand-in for the host platform: the bill status a bill page is opened in (add new, edit, view). */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}

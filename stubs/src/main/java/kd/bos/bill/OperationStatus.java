/* Stand-in for the host platform: the status a form or bill page is opened in (add new, edit, view). */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}

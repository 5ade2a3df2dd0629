/* Stand-in for the host platform: description of a list's operation column (the source of its package-data events). */
package kd.bos.list.column;

public class ListOperationColumnDesc {
}

/* Stand-in for the host platform: one row of a DataSet, as the plug-ins read it. */
package kd.bos.algo;

public interface Row {

    String getString(String field);
}

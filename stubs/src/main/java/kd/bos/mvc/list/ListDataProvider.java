/* Stand-in for the host platform: the provider that loads the rows of a list page. */
package kd.bos.mvc.list;

public class ListDataProvider {

    /** The host's own cap on the rows a list returns. */
    public int getMaxReturnData() {
        return 50000;
    }
}

/* Stand-in for the host platform: the provider that loads the rows of a list page. */
package kd.bos.mvc.list;

public class ListDataProvider {

    public int getMaxReturnData() {
        throw new UnsupportedOperationException("store: list data provider row limit is not in the stand-in yet");
    }
}

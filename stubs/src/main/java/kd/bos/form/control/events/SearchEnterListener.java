/* Stand-in for the host platform: receives text entered in search boxes. */
package kd.bos.form.control.events;

public interface SearchEnterListener {

    void search(SearchEnterEvent evt);
}

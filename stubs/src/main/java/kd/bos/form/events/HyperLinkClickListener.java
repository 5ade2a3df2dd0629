/* Stand-in for the host platform: receives clicks on hyperlinked fields. */
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}

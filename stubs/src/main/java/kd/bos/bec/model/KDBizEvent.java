/* Stand-in for the host platform: a business event (its number and its JSON source) delivered to event plug-ins. */
package kd.bos.bec.model;

public class KDBizEvent {

    private String eventNumber;

    private String source;

    public KDBizEvent() {
    }

    public KDBizEvent(String eventNumber, String source) {
        this.eventNumber = eventNumber;
        this.source = source;
    }

    public String getEventNumber() {
        return eventNumber;
    }

    public void setEventNumber(String eventNumber) {
        this.eventNumber = eventNumber;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}

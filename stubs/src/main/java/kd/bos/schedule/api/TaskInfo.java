/* Stand-in for the host platform: a scheduled task as the scheduler reports it. */
package kd.bos.schedule.api;

public class TaskInfo {

    private String id;

    private String status;

    public TaskInfo() {
    }

    public TaskInfo(String id, String status) {
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

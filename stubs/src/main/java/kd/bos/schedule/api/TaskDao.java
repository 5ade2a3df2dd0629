/* Stand-in for the host platform: the scheduler's task store. */
package kd.bos.schedule.api;

public interface TaskDao {

    TaskInfo get(String taskId);

    boolean updateStatus(String taskId, String status, String statusDesc);
}

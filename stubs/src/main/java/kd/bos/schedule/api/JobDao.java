/* Stand-in for the host platform: the scheduler's job store. */
package kd.bos.schedule.api;

public interface JobDao {

    boolean enableTaskTrace(String jobId);

    boolean disableTaskTrace(String jobId);
}

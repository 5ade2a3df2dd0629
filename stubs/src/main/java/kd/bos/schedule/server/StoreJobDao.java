/* Stand-in for the host platform: the scheduler's job store, working on the store's sch_job rows. */
package kd.bos.schedule.server;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.JobDao;
import standin.Store;

public class StoreJobDao implements JobDao {

    @Override
    public boolean enableTaskTrace(String jobId) {
        return setTaskTrace(jobId, true);
    }

    @Override
    public boolean disableTaskTrace(String jobId) {
        return setTaskTrace(jobId, false);
    }

    /** Sets the job's tasktrace (FTASKTRACE); true when the row existed and its value changed. */
    private static boolean setTaskTrace(String jobId, boolean trace) {
        DynamicObject job = jobId == null ? null : Store.load("sch_job", jobId);
        if (job == null || job.getBoolean("tasktrace") == trace) {
            return false;
        }
        job.set("tasktrace", trace);
        Store.save(job);
        return true;
    }
}

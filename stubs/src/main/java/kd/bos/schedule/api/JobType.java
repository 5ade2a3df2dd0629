/* Stand-in for the host platform: the kinds of scheduled job. */
package kd.bos.schedule.api;

public enum JobType {
    BIZ,
    DETECT
}

/* Stand-in for the host platform: how a task is routed to executor nodes. */
package kd.bos.schedule.api;

public enum RouteMode {
    RAMDOM,
    SHARDINGBROADCAST,
    SHARDINGTASK
}

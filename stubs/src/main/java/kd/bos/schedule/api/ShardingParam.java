/* Stand-in for the host platform: one sharding parameter (name and condition) of a job. */
package kd.bos.schedule.api;

public class ShardingParam {

    private String name;

    private String value;

    public ShardingParam() {
    }

    public ShardingParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

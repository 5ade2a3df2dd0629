/* Stand-in for the host platform: a named, typed parameter of a SQL statement. */
package kd.bos.dataentity;

public class SqlParameter {

    private final String name;

    /**
     * The JDBC type code, as in java.sql.Types.
     */
    private final int dbType;

    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getDbType() {
        return dbType;
    }

    public Object getValue() {
        return value;
    }
}

/*
 * Maps each parameter data type to a one-character string code from "0" to "9" and turns a code
 * back into its constant by scanning every constant in declaration order.
 */
package kd.bos.schedule.formplugin;

import kd.bos.dataentity.utils.StringUtils;

public enum ParamTypeEnum {

    /**
     * 文本
     */
    TEXT("0"),

    /**
     * 整数型
     */
    INTEGER("1"),

    /**
     * 长整型
     */
    LONG("2"),

    /**
     * 小数型
     */
    DECIMAL("3"),

    /**
     * 日期型
     */
    DATE("4"),

    /**
     * 日期时间
     */
    DATETIME("5"),

    /**
     * 时间型
     */
    TIME("6"),
    /**
     * 布尔型
     */
    BOOLEAN("7"),

    /**
     * 基础资料
     */
    BASEDATA("8"),

    /**
     * 多基础资料
     */
    MULBASEDATA("9");

    /**
     * The code string that stands for this type, for example "7" for BOOLEAN. It is set once by
     * the constructor and never changed.
     */
    private String paramType;

    ParamTypeEnum(String paramType) {
        this.paramType = paramType;
    }

    public String getParamType() {
        return paramType;
    }
    
    /**
     * Returns the first constant whose code equals type. A code with no match gives null rather
     * than an exception, so callers must check the result.
     */
    public static ParamTypeEnum getParamType(String type) {
        for (ParamTypeEnum value : ParamTypeEnum.values()) {
            if (StringUtils.equals(value.getParamType(), type)) {
               return value; 
            }  
        }
        return null;
    }
}

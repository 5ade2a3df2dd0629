/*
 * Checks that ParamTypeEnum.getParamType maps each constant's own code back to that constant, maps
 * "8" and "9" to BASEDATA and MULBASEDATA, and returns null for "10" or null.
 */
package kd.bos.schedule.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ParamTypeEnumTest {

    @Test
    void codesMapBothWaysAndUnknownCodesGiveNull() {
        for (ParamTypeEnum type : ParamTypeEnum.values()) {
            // If two constants shared one code, lookup would return only one of them and this
            // round trip would fail.
            assertEquals(type, ParamTypeEnum.getParamType(type.getParamType()));
        }
        assertEquals(ParamTypeEnum.BASEDATA, ParamTypeEnum.getParamType("8"));
        assertEquals(ParamTypeEnum.MULBASEDATA, ParamTypeEnum.getParamType("9"));
        assertNull(ParamTypeEnum.getParamType("10"));
        assertNull(ParamTypeEnum.getParamType(null));
    }
}

/* Stand-in for the host platform: tells which developer (ISV) the current environment belongs to. */
package kd.bos.isv;

public class ISVService {

    private ISVService() {
    }

    public static ISVInfo getISVInfo() {
        throw new UnsupportedOperationException("services: ISVService.getISVInfo is not in the stand-in yet");
    }
}

/* Stand-in for the host platform: the transaction entry point the plug-ins call. */
package kd.bos.db.tx;

public class TX {

    private TX() {
    }

    public static TXHandle beginNew() {
        throw new UnsupportedOperationException("store: TX.beginNew is not in the stand-in yet");
    }
}

// Stand-in for the Kingdee Cosmic platform: transactions over the in-memory store; an inner required()
// joins the outer one.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
